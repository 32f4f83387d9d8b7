/*
 * Request codes that MediaManager sends with activity launches and matches in results, and error
 * codes it passes to callback onError.
 */
package com.ixriza.sdk.media;

public class MediaConstants {

    public static final int REQUEST_CODE_CHOOSE_PICTURE = 0x11;
    public static final int REQUEST_CODE_CAPTURE_PICTURE = 0x22;
    public static final int REQUEST_CODE_CHOOSE_VIDEO = 0x33;

    public static final int ERROR_CODE_LACK_STORAGE_PERMISSION = 1000;
    public static final int ERROR_CODE_LACK_CAMERA_PERMISSION = 1001;
    public static final int ERROR_CODE_CROP = 1002;
    public static final int ERROR_MAX_SIZE = 1003;
    public static final int ERROR_MAX_TIME = 1004;
    public static final int ERROR_CODE_CAN_NOT_CAPTURE = 1005;
    public static final int ERROR_ABOUT_VIDEO = 1006;
    public static final int ERROR_CODE_NOT_SUPPORT_CAMERA = 1007;

    public static final String BUSINESS_MESSAGE_PICTURE_NOPASS = "BUSINESS_PICTURE_NOPASS";

    /**
     * Shares 1003 with ERROR_MAX_SIZE, and ERROR_CODE_REPORT_PICTURE_NOPASS shares 1004 with
     * ERROR_MAX_TIME, so the number alone does not tell them apart.
     */
    public static final int ERROR_CODE_REPORT_CD_TIME = 1003;

    /**
     * 举报后 图片审核不通过
     */
    public static final int ERROR_CODE_REPORT_PICTURE_NOPASS = 1004;

    /**
     * Sent when a capture has no source Uri or a crop returns no output.
     */
    public static final int ERROR_CODE_REQUEST_FAILED = -1;

}
