/*
 * Wraps runtime permission checks for storage and camera around a PermissionCallback. Each check
 * method asks PermissionUtil for the current state and calls onGranted at once when everything
 * needed is already granted. Otherwise it has PermissionManager request the permissions and relays
 * the listener's result, so the callback may run later. Each onDenied call carries one permission
 * name even when several were requested, and a null callback is allowed everywhere.
 */
package com.ixriza.sdk.media;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.component.permission.PermissionManager;
import com.ixriza.sdk.component.permission.PermissionUtil;

import java.util.List;

public class PermissionChecker {

    /**
     * 存储权限管理
     * @param activity activity
     * @param callback 权限是否成功回调
     */
    public static void checkStoragePermission(Activity activity, PermissionCallback callback){
        //判断读写文件的权限
        if (PermissionUtil.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                PermissionUtil.checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            // Both read and write must already be granted to skip the request. A denial is
            // reported as WRITE_EXTERNAL_STORAGE even when only the read permission was refused.
            if (callback != null) {
                callback.onGranted();
            }
        }else {
            // The listener's list of denied permissions is not used; the name passed to onDenied
            // is fixed by this method.
            PermissionManager.getInstance(activity).request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new OnPermissionResultListener() {
                @Override
                public void onGranted() {
                    if (callback != null) {
                        callback.onGranted();
                    }
                }

                @Override
                public void onDenied(List<String> list) {
                    if (callback != null) {
                        callback.onDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
            });
        }
    }

    /**
     * 外部存储写权限管理
     * @param activity activity
     * @param callback 权限是否成功回调
     */
    public static void checkExternalStoragePermission(Activity activity, PermissionCallback callback){

        //判断写文件的权限
        if (PermissionUtil.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            // Only the write permission is checked and requested here; read access is never asked
            // for.
            PermissionManager.getInstance(activity).request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new OnPermissionResultListener() {
                @Override
                public void onGranted() {
                    if (callback != null) {
                        callback.onGranted();
                    }
                }

                @Override
                public void onDenied(List<String> list) {
                    if (callback != null) {
                        callback.onDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onGranted();
            }
        }
    }


    /**
     * 相机权限管理
     * @param activity activity
     * @param callback 权限是否成功回调
     */
    public static void checkCameraPermission(Activity activity, PermissionCallback callback){

        //判断调起相机拍照的权限，如果没有就申请
        if (PermissionUtil.checkPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Same shape as the write check, with CAMERA as the single permission requested and
            // reported.
            PermissionManager.getInstance(activity).request(new String[]{Manifest.permission.CAMERA}, new OnPermissionResultListener() {
                @Override
                public void onGranted() {
                    if (callback != null) {
                        callback.onGranted();
                    }
                }

                @Override
                public void onDenied(List<String> list) {
                    if (callback != null) {
                        callback.onDenied(Manifest.permission.CAMERA);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onGranted();
            }
        }
    }

    /**
     * 相机和存储权限管理
     * @param activity activity
     * @param callback 权限是否成功回调
     */
    public static void checkCameraAndStoragePermission(Activity activity, PermissionCallback callback){

        //判断相机和存储的权限，如果没有就申请
        if (PermissionUtil.checkPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                PermissionUtil.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Storage here means write only; camera and write must both be granted to skip the
            // request.
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            PermissionManager.getInstance(activity).request(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new OnPermissionResultListener() {
                @Override
                public void onGranted() {
                    if (callback != null) {
                        callback.onGranted();
                    }
                }

                @Override
                public void onDenied(List<String> list) {
                    if (callback != null) {
                        // On denial the state is read again to name the missing permission, camera
                        // first, so if both were refused only CAMERA is reported. If the re-check
                        // finds both granted, neither onGranted nor onDenied is called.
                        if (PermissionUtil.checkPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            callback.onDenied(Manifest.permission.CAMERA);
                        } else if (PermissionUtil.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            callback.onDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Outcome of a check method: onGranted when access is available, or onDenied with the single
     * permission name that method chooses.
     */
    public interface PermissionCallback {

        void onGranted();

        void onDenied(String permission);
    }
}
