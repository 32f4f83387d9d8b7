/*
 * Starts avatar capture, gallery picking and video picking, and routes the host activity's results
 * back through onMediaResult. The start methods save the caller's callback in a static field
 * before handing off to a helper, and onMediaResult later reports to that saved callback. Capture
 * results go on to cropping, and crop and gallery results reach the picture callback. Video
 * results are checked for type, length and size before compression. Error notices clear the saved
 * callback so each is reported at most once, and starting another pick replaces the earlier
 * callback.
 */
package com.ixriza.sdk.media;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.media.callback.BaseCallback;
import com.ixriza.sdk.media.callback.OnPictureSelectCallback;
import com.ixriza.sdk.media.callback.OnVideoCompressCallback;
import com.ixriza.sdk.media.helper.CaptureHelper;
import com.ixriza.sdk.media.helper.CropHelper;
import com.ixriza.sdk.media.helper.LocalPicPickerHelper;
import com.ixriza.sdk.media.helper.VideoPickerHelper;
import com.ixriza.sdk.media.util.MediaUtils;
import com.yalantis.ucrop.UCrop;

public class MediaManager {

    private static OnPictureSelectCallback pictureSelectCallback;
    private static OnVideoCompressCallback videoCompressCallback;

    /**
     * 调起相机拍照
     * @param activity activity
     * @param callback 回调
     */
    public static void captureAvatar(Activity activity, OnPictureSelectCallback callback){

        // checkActivity returns true for a null activity, so true here means the call is refused
        // with only a log line.
        if (checkActivity(activity) || callback == null){
            Log.e("MediaManager", "activity || callback == null");
            return;
        }
        try {
            // Saved before the helper runs, so that a result reaching onMediaResult can find it.
            pictureSelectCallback = callback;
            CaptureHelper.getInstance().onOpenCapture(activity, callback);
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 调起相册选择
     * @param activity activity
     * @param callback 回调
     */
    public static void pickAvatar(Activity activity, OnPictureSelectCallback callback){

        if (checkActivity(activity) || callback == null){
            Log.e("MediaManager", "activity || callback == null");
            return;
        }
        try {
            pictureSelectCallback = callback;
            LocalPicPickerHelper.getInstance().startSystemGallery(activity, callback);
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 调起视频选择
     * @param activity activity
     * @param callback 回调
     */
    public static void pickVideo(Activity activity, OnVideoCompressCallback callback){

        if (checkActivity(activity) || callback == null){
            Log.e("MediaManager", "activity || callback == null");
            return;
        }
        try {
            videoCompressCallback = callback;
            VideoPickerHelper.getInstance().startSystemVideo(activity, callback);
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * activity生命周期result 需要处理
     * @param activity activity
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     */
    public static void onMediaResult(Activity activity, int requestCode, int resultCode, Intent data){

        // Must be called from the host activity's result handling. A non-OK result fails the
        // pending pick: a video request gets ERROR_ABOUT_VIDEO, and every other code, including a
        // cancelled capture or crop, gets ERROR_CODE_CROP.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == MediaConstants.REQUEST_CODE_CHOOSE_VIDEO){
                notifySubmitVideoErrorCallback(MediaConstants.ERROR_ABOUT_VIDEO);
            } else {
                notifySubmitAvatarErrorCallback(MediaConstants.ERROR_CODE_CROP);
            }
            // A failed crop carries its error in the result intent, and that error is only logged.
            if (data != null){
                Throwable throwable = UCrop.getError(data);
                if (null != throwable){
                    IxriZaLogger.logError(throwable);
                }
            }
            return;
        }

        try {
            // 1. 选择系统相册
            if (requestCode == MediaConstants.REQUEST_CODE_CHOOSE_PICTURE) {
                // Gallery errors go straight to the saved callback without clearing it.
                LocalPicPickerHelper.getInstance().onGalleryResult(activity, data, new BaseCallback() {
                    @Override
                    public void onError(int errorCode) {
                        pictureSelectCallback.onError(errorCode);
                    }
                });
            } else if (requestCode == MediaConstants.REQUEST_CODE_CAPTURE_PICTURE) {
                // 2. 调起相机拍照
                Uri uriSource = MediaParamsManager.getInstance().getUriSource();
                // A capture result is not delivered directly; the saved source Uri is handed to
                // CropHelper, and the crop outcome arrives later.
                if (null != uriSource) {
                    CropHelper.getInstance().cropPicture(activity, uriSource);
                } else {
                    notifySubmitAvatarErrorCallback(MediaConstants.ERROR_CODE_REQUEST_FAILED);
                }
            } else if (requestCode == UCrop.REQUEST_CROP && pictureSelectCallback != null) {
                // 3. 裁剪图片 (the avatar module's crops come here too, with no pick of this one open)
                final Uri resultUri = UCrop.getOutput(data);
                if (null != resultUri) {
                    // Success leaves the callback in place, unlike the error path.
                    pictureSelectCallback.OnCropSuccess(resultUri);
                } else {
                    notifySubmitAvatarErrorCallback(MediaConstants.ERROR_CODE_REQUEST_FAILED);
                }
            } else if (requestCode == MediaConstants.REQUEST_CODE_CHOOSE_VIDEO) {
                // 4. 选择视频
                if (data.getData() == null){
                    notifySubmitVideoErrorCallback(MediaConstants.ERROR_ABOUT_VIDEO);
                    return;
                }
                // When checkVideo returns a message it has already sent the matching error to the
                // callback, so the toast comes on top of that notice.
                String message = checkVideo(activity, data.getData());
                if (StringUtil.isEmpty(message)){
                    VideoPickerHelper.getInstance().onGalleryResult(activity, data, videoCompressCallback);
                } else {
                    ToastUtil.showToastShort(activity, message);
                }
            }
        } catch (Throwable throwable) {
            // Exceptions are only logged, and no callback hears about them.
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * Reports to the picture callback and then drops it; with no pending callback it does nothing.
     */
    private static void notifySubmitAvatarErrorCallback(int code){
        if (pictureSelectCallback != null){
            pictureSelectCallback.onError(code);
            pictureSelectCallback = null;
        }
    }

    private static void notifySubmitVideoErrorCallback(int code){
        if (videoCompressCallback != null){
            videoCompressCallback.onError(code);
            videoCompressCallback = null;
        }
    }


    /**
     * True means the activity is null and the call must be refused.
     */
    public static boolean checkActivity(Activity activity){
        return activity == null;
    }

    /**
     * 头像图片宽高
     * @param avatarHeight 30~2000
     */
    public static void init(int avatarHeight){
        // Bounds are inclusive: 30 and 2000 are accepted, while 29 throws before the crop size
        // changes.
        if (avatarHeight < 30 || avatarHeight > 2000){
            throw new IllegalArgumentException("头像裁剪尺寸只能在 30~2000 区间！！");
        }
        AvatarGlobal.setCropSize(avatarHeight);
    }

    /**
     * Returns an empty string when the video passes, or a user message after sending the matching
     * error to the video callback. Metadata that cannot be read, a missing or non-mp4 MIME type
     * and a null duration all end in the pick-fail message.
     */
    private static String checkVideo(Activity activity, Uri videoUri){
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        int duration; //时长(秒)
        try {
            mmr.setDataSource(activity, videoUri);
            // Converts milliseconds to whole seconds by integer division: 61500 ms becomes 61, and
            // anything under 1000 ms becomes 0, which the length check below rejects.
            duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            String mimeType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            if (StringUtil.isEmpty(mimeType)){
                notifySubmitVideoErrorCallback(MediaConstants.ERROR_ABOUT_VIDEO);
                return activity.getString(R.string.sdk_media_message_video_pickFail);
            }
            if (!mimeType.contains("mp4")){
                notifySubmitVideoErrorCallback(MediaConstants.ERROR_ABOUT_VIDEO);
                return activity.getString(R.string.sdk_media_message_video_pickFail);
            }
        }catch (Throwable throwable){
            notifySubmitVideoErrorCallback(MediaConstants.ERROR_ABOUT_VIDEO);
            return activity.getString(R.string.sdk_media_message_video_pickFail);
        } finally {
            try {
                // Released in finally so the retriever is freed on every path; errors from release
                // are ignored.
                mmr.release();
            } catch (Exception e) {
            }
        }
        int maxTime = MediaParamsManager.getInstance().getVideoTime();
        // Example: with getVideoTime() at 60, a 61-second clip fails and ${1} in the message
        // becomes 60.
        if (duration == 0 || duration > maxTime){
            notifySubmitVideoErrorCallback(MediaConstants.ERROR_MAX_TIME);
            return activity.getString(R.string.sdk_media_message_video_beyondTime).replace("${1}", String.valueOf(maxTime));
        }
        // Bytes become whole megabytes, truncated, and are compared with ten times getVideoSize().
        // With 5 the limit is 50, and a 50.9 MB file counts as 50 and passes.
        long videoSize = MediaUtils.getFileSize(activity, videoUri) / (1024 * 1024);
        long maxSize = MediaParamsManager.getInstance().getVideoSize() * 10L;
        if (videoSize > maxSize){
            notifySubmitVideoErrorCallback(MediaConstants.ERROR_MAX_SIZE);
            return activity.getString(R.string.sdk_media_message_video_beyondSize).replace("${1}", String.valueOf(maxSize));
        }
        return "";
    }
}
