/*
 * Static entry point for choosing, cropping and uploading a user avatar, and for querying or
 * reporting avatars through the avatar HTTP API. The gallery and camera entry points store the
 * caller's callback in one static slot. The host activity must then forward its activity results
 * to onAvatarResult, which passes a camera photo to the cropper and uploads the cropped file.
 * uploadAvatar skips the pickers and uploads a file path directly. Each upload reads bytes on an
 * Rx chain, hands them to the media uploader under a time-based file name, and parses the server
 * body into a submit response. Success and error notifications sent through the notify helpers
 * clear the stored callback.
 */
package com.ixriza.sdk.portrait;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.BitmapUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.portrait.callback.BaseCallback;
import com.ixriza.sdk.portrait.callback.GetLatestAvatarInfoCallback;
import com.ixriza.sdk.portrait.callback.OnGetFrozenTimeCallback;
import com.ixriza.sdk.portrait.callback.OnReportAvatarCallback;
import com.ixriza.sdk.portrait.callback.OnSubmitAvatarCallback;
import com.ixriza.sdk.portrait.entity.GetFrozenTimeResp;
import com.ixriza.sdk.portrait.entity.GetLatestAvatarInfoResp;
import com.ixriza.sdk.portrait.entity.SubmitAvatarResp;
import com.ixriza.sdk.portrait.http.AvatarApi;
import com.ixriza.sdk.portrait.http.MediaUploader;
import com.ixriza.sdk.portrait.picker.CameraCapture;
import com.ixriza.sdk.portrait.picker.GalleryPicker;
import com.ixriza.sdk.portrait.picker.ImageCropper;
import com.ixriza.sdk.portrait.util.AvatarFileUtil;
import com.ixriza.sdk.portrait.util.RxTransformer;
import com.yalantis.ucrop.UCrop;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class IxriZaAvatar {

    /**
     * 图片审核未通过
     */
    public static final String BUSINESS_MESSAGE_PICTURE_NOPASS = "BUSINESS_PICTURE_NOPASS";
    public static final int ERROR_CODE_LACK_STORAGE_PERMISSION = 1000;
    public static final int ERROR_CODE_LACK_CAMERA_PERMISSION = 1001;
    /**
     * 可能是裁剪的时候，没有裁剪成功
     */
    public static final int ERROR_CODE_CROP = 1002;
    /**
     * 举报过于频繁
     */
    public static final int ERROR_CODE_REPORT_CD_TIME = 1003;
    /**
     * 举报图片未通过
     */
    public static final int ERROR_CODE_REPORT_PICTURE_NOPASS = 1004;
    /**
     * 无法打开相机
     */
    public static final int ERROR_CODE_CAN_NOT_CAPTURE = 1005;
    /**
     * 不支持相机
     */
    public static final int ERROR_CODE_NOT_SUPPORT_CAMERA = 1007;
    /**
     * Generic failure code, passed for null input, network failure, a body that parses to null, or
     * an exception caught in an upload flow.
     */
    public static final int ERROR_CODE_REQUEST_FAILED = -1;


    /**
     * Single shared slot for the pending avatar flow's callback; a new pick, capture or upload
     * call overwrites it, so only the latest caller hears the result of any flow still in
     * progress.
     */
    private static OnSubmitAvatarCallback submitAvatarCallback;

    /**
     * 初始化，设置裁剪尺寸
     *
     * @param avatarSize 最终头像尺寸，30<=X<=2000;
     */
    @Deprecated
    public static void init(int avatarSize) {
        // Bounds are inclusive: 30 and 2000 pass, while 29 or 2001 throw before the stored size
        // changes.
        if (avatarSize < 30 || avatarSize > 2000) {
            throw new IllegalArgumentException("头像裁剪尺寸只能在 30~2000 区间！！");
        }
        PortraitConfig.setAvatarSize(avatarSize);
    }

    /**
     * 打开系统相册，并处理回调
     */
    @Deprecated
    public static void pickAvatar(Activity activity, OnSubmitAvatarCallback callback) {
        // A null activity returns before the callback is stored, so the caller gets no callback at
        // all.
        if (checkActivity(activity)) {
            return;
        }
        try {
            // Stored before opening the gallery so that onAvatarResult can find it when the picked
            // image comes back.
            submitAvatarCallback = callback;
            GalleryPicker.getInstance().openGallery(activity, callback);
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
            notifySubmitAvatarErrorCallback(ERROR_CODE_REQUEST_FAILED);
        }
    }

    /**
     * 打开本地相机，并处理回调
     */
    @Deprecated
    public static void captureAvatar(Activity activity, OnSubmitAvatarCallback callback) {
        if (checkActivity(activity)) {
            return;
        }
        try {
            submitAvatarCallback = callback;
            CameraCapture.getInstance().openCamera(activity, callback);
        } catch (Throwable e) {
            // Unlike pickAvatar, a failure here is only logged and the stored callback is left
            // set.
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 上传头像
     */
    public static void uploadAvatar(final Activity activity, final String path, OnSubmitAvatarCallback callback) {
        try {
            // The callback is stored first, so even the null-argument rejection below reaches it
            // through the notify helper, which then clears it.
            submitAvatarCallback = callback;
            if (activity == null || TextUtils.isEmpty(path)) {
                notifySubmitAvatarErrorCallback(ERROR_CODE_REQUEST_FAILED);
                return;
            }
            Observable.create(new ObservableOnSubscribe<byte[]>() {
                @Override
                public void subscribe(ObservableEmitter<byte[]> emitter) throws Exception {
                    // Both bounds use the configured avatar size, which is 300 unless init set
                    // another value.
                    final int avatarSize = PortraitConfig.getAvatarSize();
                    // Only one byte array is emitted; flatMap then turns it into the upload
                    // request.
                    emitter.onNext(BitmapUtil.getBytes(activity, path, avatarSize, avatarSize));
                }
            })
                    .flatMap(new Function<byte[], ObservableSource<SdkHttpResult>>() {
                        @Override
                        public ObservableSource<SdkHttpResult> apply(byte[] bytes) throws Exception {
                            return uploadSubmit(bytes);
                        }
                    })
                    .compose(RxTransformer.getTransformer())
                    .subscribe(new SdkHttpResultObserver() {
                        @Override
                        public void onFailed(Throwable throwable) {
                            super.onFailed(throwable);
                            // Network or stream failures are reported with the generic code, which
                            // also clears the stored callback.
                            notifySubmitAvatarErrorCallback(ERROR_CODE_REQUEST_FAILED);
                        }

                        @Override
                        public void onSuccess(String bodyJson) {
                            onSubmitAvatarSuccess(bodyJson);
                        }
                    });
        } catch (Throwable e) {
            // Catches exceptions thrown while assembling and subscribing the chain; errors inside
            // the running chain arrive through onFailed.
            IxriZaLogger.logError(e);
            notifySubmitAvatarErrorCallback(ERROR_CODE_REQUEST_FAILED);
        }
    }

    /**
     * Must be called from the host activity's result handler after pickAvatar or captureAvatar;
     * each result advances the flow by one step: a camera photo goes to the cropper and a crop
     * output goes to upload.
     */
    @Deprecated
    public static void onAvatarResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        // With no stored callback the result is dropped, which also happens once a flow has
        // already reported success or error.
        if (submitAvatarCallback == null) {
            return;
        }
        try {
            // Only RESULT_OK results for the three known request codes are acted on; a cancelled
            // pick or crop falls through every branch and leaves the callback stored.
            if (resultCode == Activity.RESULT_OK && requestCode == GalleryPicker.REQUEST_GALLERY) {
                GalleryPicker.getInstance().handleResult(activity, data, new BaseCallback() {
                    @Override
                    public void onError(int errorCode) {
                        // Gallery errors go straight to the stored callback rather than through
                        // notifySubmitAvatarErrorCallback, so the slot is not cleared on this
                        // path.
                        submitAvatarCallback.onError(errorCode);
                    }
                });
            } else if (resultCode == Activity.RESULT_OK && requestCode == CameraCapture.REQUEST_CAMERA) {
                // The photo URI is read from CameraCapture rather than from the intent data.
                Uri uri = CameraCapture.getInstance().getPhotoUri();
                if (uri != null) {
                    ImageCropper.getInstance().cropImage(activity, uri);
                } else {
                    notifySubmitAvatarErrorCallback(ERROR_CODE_REQUEST_FAILED);
                }
            } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    // onUploading fires before the upload starts and, unlike success or error,
                    // keeps the callback stored for the final outcome.
                    notifySubmitAvatarUploadingCallback();
                    uploadCroppedAvatar(activity, resultUri);
                } else {
                    notifySubmitAvatarErrorCallback(ERROR_CODE_CROP);
                }
            } else if (resultCode == UCrop.RESULT_ERROR) {
                notifySubmitAvatarErrorCallback(ERROR_CODE_CROP);
                if (data != null) {
                    Throwable cropError = UCrop.getError(data);
                    if (cropError != null) {
                        IxriZaLogger.logError(cropError);
                    }
                }
            }
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * 压缩图片
     */
    private static byte[] compressImage(Bitmap bitmapOrg) throws Exception {
        Bitmap dst = null;
        final int avatarSize = PortraitConfig.getAvatarSize();
        // Scales only when either side exceeds the avatar size. With size 300, a 1200x800 bitmap
        // becomes a centred 300x300 thumbnail and the original is recycled, while a 200x250 bitmap
        // is encoded unchanged.
        if (bitmapOrg.getHeight() > avatarSize || bitmapOrg.getWidth() > avatarSize) {
            dst = ThumbnailUtils.extractThumbnail(bitmapOrg, avatarSize, avatarSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } else {
            dst = bitmapOrg;
        }
        byte[] bytes = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // JPEG at quality 80; closing a byte-array stream has no effect, so a close failure is
        // only logged.
        dst.compress(Bitmap.CompressFormat.JPEG, 80, os);
        bytes = os.toByteArray();
        try {
            os.close();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        // An empty encoding is turned into an exception instead of producing zero bytes to upload.
        if (bytes == null || bytes.length == 0) {
            throw new Exception("bitmap cannot be null!!");
        }
        return bytes;
    }

    /**
     * 拿到头像
     */
    @Deprecated
    public static String getAvatarUrl(String imageName) {
        // Names that StringUtil treats as empty give an empty string rather than a bare base URL.
        if (StringUtil.isEmpty(imageName)) {
            return "";
        }
        try {
            String url = "";
            // DEBUG and BETA environments share one base URL, and every other environment uses the
            // other.
            if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.DEBUG || IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.BETA) {
                url = "https://s3.eu-central-1.amazonaws.com/avatar-debug/";
            } else {
                url = "https://avatar-images.example/";
            }
            // One leading slash is stripped so the join does not double it: "/a/b.jpg" becomes
            // base + "a/b.jpg".
            if (imageName.startsWith("/")) {
                return url + imageName.substring(1);
            }
            return url + imageName;
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
        return "";
    }

    /**
     * 获取头像冻结时间
     */
    private static void getFrozenTime(final String avatarUrl, final OnGetFrozenTimeCallback callback) {
        // Returns silently when there is no URL to send or no callback to tell.
        if (callback == null || StringUtil.isEmpty(avatarUrl)) {
            return;
        }
        try {
            IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
                @Override
                public Observable<SdkHttpResult> generateObservable() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("avatarUrl", avatarUrl);
                    // The request body is built inside the generator, so the parameters are read
                    // when IxriZaHttp asks for the observable.
                    return AvatarApi.getInstance().getFrozenTime(SdkRequestBodyFactory.createRequestBody(params));
                }
            }, new SdkHttpResultObserver(false) {
                @Override
                public void onFailed(Throwable e) {
                    super.onFailed(e);
                    callback.onError(ERROR_CODE_REQUEST_FAILED);
                }

                @Override
                public void onSuccess(String bodyJson) {
                    // A body that Gson parses to null, such as an empty one, is reported as the
                    // generic failure.
                    GetFrozenTimeResp response = new Gson().fromJson(bodyJson, GetFrozenTimeResp.class);
                    if (response != null) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(ERROR_CODE_REQUEST_FAILED);
                    }
                }
            });
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Sends the avatar URL to the report endpoint; the callback may be null, because every handler
     * checks it.
     */
    @Deprecated
    public static void reportAvatar(final String avatarUrl, final OnReportAvatarCallback callback) {
        try {
            IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
                @Override
                public Observable<SdkHttpResult> generateObservable() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("avatarUrl", avatarUrl);
                    return AvatarApi.getInstance().reportAvatar(SdkRequestBodyFactory.createRequestBody(params));
                }
            }, new SdkHttpResultObserver(false) {
                @Override
                public void onFailed(Throwable e) {
                    super.onFailed(e);
                    if (callback != null) {
                        callback.onError(ERROR_CODE_REQUEST_FAILED);
                    }
                }

                @Override
                public void onSuccess(String bodyJson) {
                    if (callback == null) {
                        return;
                    }
                    // The body is parsed only to confirm it is non-null, and the callback's
                    // success carries no data.
                    GetFrozenTimeResp response = new Gson().fromJson(bodyJson, GetFrozenTimeResp.class);
                    if (response != null) {
                        callback.onSuccess();
                    } else {
                        callback.onError(ERROR_CODE_REQUEST_FAILED);
                    }
                }

                @Override
                protected boolean handleServerError(String code, String serverErrorMessage) {
                    // Without a code, the superclass decides how the error is handled.
                    if (code == null) {
                        return super.handleServerError(code, serverErrorMessage);
                    }
                    // The report cool-down and picture-rejection codes map to their own error
                    // codes. The method returns true for exactly these two, and any other non-null
                    // code returns false without consulting the superclass.
                    if (code.equals("BUSINESS_INNER_REPORT_CD_TIME")) {
                        if (callback != null) {
                            callback.onError(ERROR_CODE_REPORT_CD_TIME);
                        }
                    }
                    if (code.equals(BUSINESS_MESSAGE_PICTURE_NOPASS)) {
                        if (callback != null) {
                            callback.onError(ERROR_CODE_REPORT_PICTURE_NOPASS);
                        }
                    }
                    return code.equals("BUSINESS_INNER_REPORT_CD_TIME") || code.equals(BUSINESS_MESSAGE_PICTURE_NOPASS);
                }
            });
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Asks for the latest avatar info of the current game player; unlike reportAvatar, the
     * callback is used without a null check, so it must be non-null.
     */
    @Deprecated
    public static void getLatestAvatarInfo(final GetLatestAvatarInfoCallback callback) {
        try {
            IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
                @Override
                public Observable<SdkHttpResult> generateObservable() {
                    Map<String, Object> params = new HashMap<>();
                    // The player id is read from the core when the request is generated, so it
                    // reflects the id at that moment.
                    params.put("gameUserId", IxriZaCore.getGamePlayerId());
                    return AvatarApi.getInstance().getLatestAvatarInfo(SdkRequestBodyFactory.createRequestBody(params));
                }
            }, new SdkHttpResultObserver(false) {
                @Override
                public void onFailed(Throwable e) {
                    super.onFailed(e);
                    callback.onError(ERROR_CODE_REQUEST_FAILED);
                }

                @Override
                public void onSuccess(String bodyJson) {
                    GetLatestAvatarInfoResp response = new Gson().fromJson(bodyJson, GetLatestAvatarInfoResp.class);
                    if (response != null) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(ERROR_CODE_REQUEST_FAILED);
                    }
                }
            });
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    //////////////////////////////private method //////////////////////////////////////

    /**
     * 上传图片
     */
    private static ObservableSource<SdkHttpResult> uploadSubmit(byte[] bytes) {
        // Files are named by the current time in milliseconds plus the JPEG suffix, so 12345
        // becomes "12345.jpg"; the bytes are uploaded as given, with no further compression here.
        return MediaUploader.uploadMedia(System.currentTimeMillis() + PortraitConfig.JPG_SUFFIX, bytes);
    }


    /**
     * 读取裁剪后的图片并上传，完成后删除临时文件
     */
    private static void uploadCroppedAvatar(final Activity activity, final Uri uri) {
        try {
            Observable.create(new ObservableOnSubscribe<byte[]>() {
                @Override
                public void subscribe(ObservableEmitter<byte[]> emitter) throws Exception {
                    // The cropped output is read through the content resolver; a null stream
                    // becomes an AvatarException thrown inside Observable.create, which ends the
                    // chain as an error.
                    InputStream is = activity.getContentResolver().openInputStream(uri);
                    if (is == null) {
                        throw new AvatarException("InputStream must not be null！！");
                    }
                    byte[] pictureBytes;
                    try {
                        pictureBytes = AvatarFileUtil.readBytes(is);
                    } finally {
                        is.close();
                    }
                    emitter.onNext(pictureBytes);
                }
            })
                    .flatMap(new Function<byte[], ObservableSource<SdkHttpResult>>() {
                        @Override
                        public ObservableSource<SdkHttpResult> apply(byte[] bytes) throws Exception {
                            return uploadSubmit(bytes);
                        }
                    })
                    .compose(RxTransformer.getTransformer())
                    .subscribe(new SdkHttpResultObserver() {
                        @Override
                        public void onFailed(Throwable throwable) {
                            super.onFailed(throwable);
                            notifySubmitAvatarErrorCallback(ERROR_CODE_REQUEST_FAILED);
                            // The temporary crop file is deleted after the callback is told, on
                            // both failure and success.
                            AvatarFileUtil.deleteTempFile(activity, uri);
                        }

                        @Override
                        public void onSuccess(String bodyJson) {
                            onSubmitAvatarSuccess(bodyJson);
                            AvatarFileUtil.deleteTempFile(activity, uri);
                        }
                    });
        } catch (Throwable e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * True means the activity is missing, so callers return on true.
     */
    private static boolean checkActivity(Activity activity) {
        return activity == null;
    }

    private static boolean checkUri(Uri uri, String message) {
        return uri == null;
    }


    private static void onSubmitAvatarSuccess(String bodyJson) {
        // Parses the upload response; a null parse is reported as the generic failure instead of a
        // success.
        SubmitAvatarResp response = new Gson().fromJson(bodyJson, SubmitAvatarResp.class);
        if (response != null) {
            notifySubmitAvatarSuccessCallback(response);
        } else {
            notifySubmitAvatarErrorCallback(ERROR_CODE_REQUEST_FAILED);
        }
    }

    private static void notifySubmitAvatarSuccessCallback(final SubmitAvatarResp response) {
        if (submitAvatarCallback != null) {
            submitAvatarCallback.onSuccess(response);
            // Cleared after notifying, so one flow's result is delivered once and later activity
            // results are dropped by onAvatarResult's null check.
            submitAvatarCallback = null;
        }
    }

    private static void notifySubmitAvatarErrorCallback(final int errorCode) {
        if (submitAvatarCallback != null) {
            submitAvatarCallback.onError(errorCode);
            submitAvatarCallback = null;
        }
    }

    private static void notifySubmitAvatarUploadingCallback() {
        if (submitAvatarCallback != null) {
            // Not cleared, because success or error still has to follow.
            submitAvatarCallback.onUploading();
        }
    }

}
