/*
 * Shows an avatar image together with a frame image, both inflated from a layout into this
 * RelativeLayout. Construction reads an optional size ratio from a string resource and optional
 * start drawables from styled attributes. Each measure pass sizes the frame from the width spec
 * and the avatar as a fraction of the frame, with the avatar's corner radius set to half its side.
 * setAvatar and setFrame load images through Glide into the two views. When the caller gives no
 * placeholder, they fall back to placeholder mipmaps that are looked up by name on first use.
 */
package com.ixriza.im.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixriza.chat.res.common.R

class ImAvatarWidget : RelativeLayout {
    companion object {
        /**
         * Frame edge in pixels when the width is wrap_content or unspecified; with the default
         * ratio the avatar becomes 132 * 0.88 = 116.16, truncated to 116.
         */
        private const val DEFAULT_SIZE = 132
    }

    /**
     * Avatar-to-frame size ratio; init may replace it from a string resource before the first
     * measure.
     */
    private var ratio = 0.88f
    private var avatarFrameSize = DEFAULT_SIZE
    /**
     * Computed once with the default ratio, before init can change ratio; onMeasure recomputes it
     * only while ratio is above zero.
     */
    private var avatarSize = (DEFAULT_SIZE * ratio).toInt()
    /**
     * The lookup result is kept after first access, so it must not run before init has inflated
     * the layout.
     */
    private val ivAvatar by lazy {
        findViewById<RoundedCornerImageView>(R.id.ivAvatar)
    }
    private val ivFrame by lazy {
        findViewById<ImageView>(R.id.ivFrame)
    }
    /**
     * getIdentifier gives 0 when no mipmap of that name exists; the lookup runs once, on the first
     * load that needs a default placeholder.
     */
    private val mFramePlaceHolder by lazy {
        try {
            resources.getIdentifier(
                "ic_default_pic_box",
                "mipmap", context.packageName
            )
        } catch (e: Exception) {
            0
        }
    }
    private val mAvatarPlaceHolder by lazy {
        try {
            resources.getIdentifier(
                "ic_default_pic",
                "mipmap", context.packageName
            )
        } catch (e: Exception) {
            0
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context)
    }

    private fun init(context: Context) {
        val id = this.resources.getIdentifier(
            "im_avatar_ratio",
            "string", context.packageName
        )
        // A missing resource yields 0 and an unparseable value is ignored, so ratio stays 0.88 in
        // both cases; a value of "0.9" would give a 132px frame a 118px avatar.
        if (id > 0) {
            try {
                ratio = this.resources.getString(id).toFloat()
            } catch (e: Exception) {
            }
        }

        val array = context.obtainStyledAttributes(R.styleable.ImAvatarWidget)
        // Inflation must come before ivFrame or ivAvatar is first read, because their lazy lookups
        // would otherwise find nothing and keep that result.
        inflate(context, R.layout.im_avatar, this)
        var src = array.getDrawable(R.styleable.ImAvatarWidget_frameSrc)
        if (src != null) {
            ivFrame.setImageDrawable(src)
        }
        src = array.getDrawable(R.styleable.ImAvatarWidget_avatarSrc)
        if (src != null) {
            ivAvatar.setImageDrawable(src)
        }
        array.recycle()
    }

    fun hideFrame() {
        ivFrame.visibility = View.INVISIBLE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // With an exact width, the frame takes the measured width. For 100px that gives an 88px
        // avatar with radius 44.
        avatarFrameSize = if (widthMode == MeasureSpec.AT_MOST
            || widthMode == MeasureSpec.UNSPECIFIED
        ) {
            // wrap_content 或未指定宽度时使用默认尺寸
            DEFAULT_SIZE
        } else {
            MeasureSpec.getSize(widthMeasureSpec)
        }
        // A ratio of zero or less leaves avatarSize at its previous value instead of shrinking the
        // avatar to 0.
        if (ratio > 0f) {
            avatarSize = (avatarFrameSize * ratio).toInt()
        }

        // The radius is half the side; for the default 116px avatar that is 58.
        ivAvatar.setRadius(avatarSize / 2f)
        ivAvatar.layoutParams.width = avatarSize
        ivAvatar.layoutParams.height = avatarSize
        ivFrame.layoutParams.width = avatarFrameSize
        ivFrame.layoutParams.height = avatarFrameSize
    }

    fun setAvatar(avatarSrc: String?, placeHolder: Int = 0) {
        try {
            val options = RequestOptions()
                .skipMemoryCache(false)
                .dontAnimate()
            // A caller's placeholder id is used only when positive; 0 or a negative id falls back
            // to the looked-up default.
            if (placeHolder > 0) {
                options.placeholder(placeHolder)
            } else {
                options.placeholder(mAvatarPlaceHolder)
            }
            // Any exception here is printed and swallowed, so a failed load reports nothing to the
            // caller.
            Glide.with(context).load(avatarSrc).apply(options).into(ivAvatar)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    fun setAvatarAndFrame(
        frameSrc: String?,
        avatarSrc: String?,
        framePlaceHolder: Int = 0,
        avatarPlaceHolder: Int = 0
    ) {
        // Frame and avatar load as two separate requests; each method catches its own errors, so a
        // failure in one does not stop the other.
        setFrame(frameSrc, framePlaceHolder)
        setAvatar(avatarSrc, avatarPlaceHolder)
    }

    fun setFrame(frameSrc: String?, placeHolder: Int = 0) {
      try {
            val options = RequestOptions()
                .skipMemoryCache(false)
                .dontAnimate()
        if (placeHolder > 0) {
            options.placeholder(placeHolder)
        } else {
            // Same placeholder rule as setAvatar, but falling back to the frame mipmap.
            options.placeholder(mFramePlaceHolder)
        }
        Glide.with(context).load(frameSrc).apply(options).into(ivFrame)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
