/*
 * Shows a scrolling notice bar on top of an activity's window and keeps all of its state in one
 * singleton. Each public method posts a Runnable to the main-thread handler, so every view change
 * runs on the UI thread in the order the calls were made. setMarqueeConfig must be called before
 * setupMarqueeView, because setup reads the activity and settings that the config task stores.
 * After that, messages can be added and the bar shown, hidden or cleared. Settings are copied into
 * the MarqueeView only during setup, so later config calls don't change a bar that is already
 * built.
 */
package com.ixriza.sdk.widgets

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Point
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixriza.sdk.component.util.LogUtil

/**
 * 滚动公告管理类
 */
@SuppressLint("StaticFieldLeak")
object MarqueeManager {
    //滚动条容器
    private var container: LinearLayout? = null
    //滚动条布局
    private var llMarquee: View? = null
    //滚动条Widget
    private var marquee: MarqueeView? = null
    //滚动条最大重复次数
    var repeatCount: Int = 0
    //滚动条y坐标
    var y: Float = 0F
    //滚动速度
    var speed = 30F
    // 显示间隔
    var displayInterval = 1000F
    //自动关闭间隔 毫秒
    var dismissTimeInterval = 2000F
    /**
     * Set only by SetMarqueeConfigTask. Setup or dip2Px run before that throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity

    /**
     * Posted tasks run one at a time, first in first out, so a config posted before setup always
     * runs first.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10 dip at density 2.75 gives
     * 27.5 + 0.5 = 28.
     */
    internal fun dip2Px(dip: Int): Int {
        val density = activity.resources.displayMetrics.density
        return (dip.toFloat() * density + 0.5f).toInt()
    }

    private fun getScreenWidth(): Int {
        val point = Point()
        // On API 17 and above, getRealSize includes the system bar area, so the width can be
        // larger than getSize reports.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //新方法(可以取到包含虚拟按键区域的屏幕宽度)
            activity.windowManager.defaultDisplay.getRealSize(point)
        } else {
            //旧方法
            activity.windowManager.defaultDisplay.getSize(point)
        }

        return point.x
    }

    fun addMarqueeMessages(content: List<String>) {
        mainHandler.post(AddMarqueeMessagesTask(content))
    }

    fun clearMarquee() {
        mainHandler.post(ClearMarqueeTask())
    }

    fun hideMarquee() {
        mainHandler.post(HideMarqueeTask())
    }

    fun setMarqueeConfig(
        activity: Activity,
        speed: Float,
        repeatCount: Int,
        y: Float,
        displayInterval: Float,
        dismissTimeInterval: Float
    ) {
        mainHandler.post(
            SetMarqueeConfigTask(activity, speed, repeatCount, y, displayInterval, dismissTimeInterval)
        )
    }

    fun setupMarqueeView() {
        mainHandler.post(SetupMarqueeViewTask())
    }

    fun showMarquee() {
        // Does nothing when no marquee has been built or it has no content, so the bar never
        // appears empty.
        mainHandler.post {
            if (marquee == null || marquee?.getContentList() == null || marquee?.getContentList()!!.isEmpty()) {
                return@post
            }
            if (container != null) {
                container!!.visibility = View.VISIBLE
                container!!.bringToFront()
            }
            if (marquee != null) {
                marquee!!.startIfNotRunning()
            }
        }
    }

    // 初始化
    internal fun setupMarqueeView(activity: Activity) {
        // Each call builds and attaches a new container and replaces the fields, and any earlier
        // container stays in the view tree.
        container = LinearLayout(activity)
        val inflater = LayoutInflater.from(activity)
        llMarquee = inflater.inflate(activity.resources.getIdentifier("view_marquee", "layout", activity.packageName), null)
        val image: ImageView? = llMarquee?.findViewById(activity.resources.getIdentifier("ivVoice", "id", activity.packageName))
        // getIdentifier returns 0 when no resource has that name, so the bundled default drawable
        // is used instead.
        var voiceImageId = activity.resources.getIdentifier("im_marquee_voice", "drawable", activity.packageName)
        if (voiceImageId <= 0) {
            voiceImageId = activity.resources.getIdentifier("im_marquee_voice_default", "drawable", activity.packageName)
        }
        image?.setImageResource(voiceImageId)
        // 声明Marquee控件
        marquee = llMarquee?.findViewById(activity.resources.getIdentifier("marquee", "id", activity.packageName))
        var backgroundId = activity.resources.getIdentifier("im_marquee_bg", "drawable", activity.packageName)
        if (backgroundId <= 0) {
            backgroundId = activity.resources.getIdentifier("im_marquee_bg_default", "drawable", activity.packageName)
        }
        llMarquee?.background = activity.resources.getDrawable(backgroundId)
        // These copies of the current settings are the only way the settings reach the widget.
        marquee?.setSpeed(speed) //用于设置marquee滚动的速度
        marquee?.setRepeatCount(repeatCount) //用于设置marquee滚动的次数
        marquee?.setDisplayInterval(displayInterval.toLong())
        marquee?.setDismissInterval(dismissTimeInterval.toLong())
        marquee?.setMarqueeEventListener(MarqueeEventListener())
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // MATCH_PARENT width with top-centre gravity puts the container across the top of the root
        // view, and container.y then shifts it down by the configured offset.
        params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP//居中显示

        try {
            val rootView = activity.window.decorView.rootView as ViewGroup
            rootView.addView(container, params)
            container!!.gravity = Gravity.CENTER_HORIZONTAL
            // The bar takes 70% of the full screen width, e.g. 1080 px gives 756 px.
            val containerParams = LinearLayout.LayoutParams((getScreenWidth() * 0.7).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT)
            containerParams.gravity = Gravity.CENTER_HORIZONTAL
            container!!.addView(llMarquee, containerParams)
            container!!.bringToFront()
            container!!.y = y
            // Starts hidden, and showMarquee makes it visible once content exists.
            container!!.visibility = View.GONE
        } catch (e: Exception) {
            // A failure while attaching is only logged, so the fields still point to views that
            // may not be on screen.
            LogUtil.e(Log.getStackTraceString(e))
        }

    }

    private class SetMarqueeConfigTask(
        private val activity: Activity,
        private val speed: Float,
        private val repeatCount: Int,
        private val y: Float,
        private val displayInterval: Float,
        private val dismissTimeInterval: Float
    ) : Runnable {
        override fun run() {
            // Stores the values on the singleton, where a later setup task reads them.
            MarqueeManager.activity = activity
            MarqueeManager.speed = speed
            MarqueeManager.repeatCount = repeatCount
            MarqueeManager.y = y
            MarqueeManager.displayInterval = displayInterval
            MarqueeManager.dismissTimeInterval = dismissTimeInterval
        }
    }

    private class SetupMarqueeViewTask : Runnable {
        override fun run() {
            setupMarqueeView(activity)
        }
    }

    private class AddMarqueeMessagesTask(private val content: List<String>) : Runnable {
        override fun run() {
            // Runs before setup does nothing, because marquee is still null.
            marquee?.addContents(content)
        }
    }

    private class HideMarqueeTask : Runnable {
        override fun run() {
            // Calls stop but not clear, so a later showMarquee works on the content the marquee
            // still holds.
            marquee?.stop()
            container?.visibility = View.GONE
        }
    }

    private class ClearMarqueeTask : Runnable {
        override fun run() {
            // Also hides the bar, so after clear the next show needs new content.
            marquee?.clear()
            container?.visibility = View.GONE
        }
    }
}
