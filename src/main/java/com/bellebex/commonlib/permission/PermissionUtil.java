/*
 * Requests one runtime permission at a time and routes the result to a per-request callback. Each
 * request takes a fresh request code from a counter and stores its callback under that code. The
 * host Activity must forward onRequestPermissionsResult here, which looks up the callback, removes
 * it and calls it once. Before asking, an explanation dialog can be shown when the platform says a
 * rationale is due; after a denial, a dialog either informs the user or offers the app settings
 * page. All state is static and shared across Activities.
 */
package com.bellebex.commonlib.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;

import com.bellebex.commonlib.utils.LogUtil;

/**
 * 权限申请工具类
 */
public class PermissionUtil {

    public static final int REQUEST_RECORD_PERMISSION = 100;
    public static final int REQUEST_STORAGE_PERMISSION = 101;
    public static final int REQUEST_CODE_APP_SETTINGS = 999;

    /**
     * Pending callbacks keyed by request code. An entry lives from requestInternal until its
     * result arrives, so a result that never arrives leaves its entry here.
     */
    private static final SparseArray<IPermissionCallBack> sCallbacks = new SparseArray<>();
    /**
     * Advanced once per request, so the first request uses 100, the next 101, and so on.
     */
    private static int sRequestCode = 100;

    /**
     * 检查是否已拥有权限
     */
    public static boolean checkPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 快速请求权限（无自定义文案，无回调处理）
     */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        if (checkPermission(activity, permission)) {
            return;
        }

        // Gives the shared result path a callback to call, so denials still show the dialogs in
        // onRequestPermissionsResult.
        IPermissionCallBack emptyCallback = new IPermissionCallBack() {
            @Override public void onGranted() { }
            @Override public void onDenied() { }
            @Override public void onDeniedForever() { }
        };
        requestInternal(activity, permission, emptyCallback);
    }

    /**
     * 带自定义说明弹窗的权限请求
     * @param activity          当前 Activity
     * @param permission        权限字符串，如 Manifest.permission.RECORD_AUDIO
     * @param rationaleTitle    说明弹窗标题
     * @param rationaleMessage  说明弹窗消息（为什么需要）
     * @param goSettingsText    未使用
     * @param cancelText        未使用
     * @param callback          请求结果回调
     */
    public static void requestPermissionWithLogic(Activity activity,
                                                  String permission,
                                                  String rationaleTitle,
                                                  String rationaleMessage,
                                                  String goSettingsText,
                                                  String cancelText,
                                                  IPermissionCallBack callback) {
        if (checkPermission(activity, permission)) {
            // If already granted, the callback fires synchronously and no request code is used.
            callback.onGranted();
            return;
        }

        // 检查是否需要显示权限原因（用户曾拒绝过但未勾选"不再询问"）
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // The dialog is built on the UI thread, and the request starts only if the user taps
            // the positive button; cancelling reports onDenied without asking.
            activity.runOnUiThread(() -> {
                new AlertDialog.Builder(activity)
                        .setTitle(rationaleTitle)
                        .setMessage(rationaleMessage)
                        .setPositiveButton("好的", (dialog, which) -> {
                            requestInternal(activity, permission, callback);
                        })
                        .setNegativeButton("取消", (dialog, which) -> {
                            callback.onDenied();
                        })
                        .show();
            });
        } else {
            // 直接请求
            requestInternal(activity, permission, callback);
        }
    }

    private static void requestInternal(Activity activity, String permission, IPermissionCallBack callback) {
        // Post-increment: this request gets the current value, and the next request gets one more.
        int code = sRequestCode++;
        sCallbacks.put(code, callback);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, code);
    }

    /**
     * 在宿主 Activity 的 onRequestPermissionsResult 中调用此方法，处理结果回调
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        LogUtil.print("onRequestPermissionsResult: " + requestCode);
        
        // Codes with no stored callback, such as results from other requesters or ones already
        // handled, return without any action.
        IPermissionCallBack callback = sCallbacks.get(requestCode);
        if (callback == null) {
            return;
        }
        // Removed before the callback runs, so a repeated result for the same code does nothing.
        sCallbacks.remove(requestCode);

        // 检查结果
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first result is examined, which matches requestInternal asking for one
            // permission per code.
            callback.onGranted();
        } else if (permissions.length == 0) {
            // 请求被中断，结果为空
            callback.onDenied();
        } else {
            // 权限被拒绝，检查是否是"不再询问"
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                // "不再询问"状态
                callback.onDeniedForever();
                // A denial with no rationale due is treated as permanent: the callback fires
                // first, then a dialog offers the settings page.
                activity.runOnUiThread(() -> {
                    new AlertDialog.Builder(activity)
                            .setTitle("权限已被禁用")
                            .setMessage("您已禁用此权限，请到“设置”页面手动开启。")
                            .setPositiveButton("去设置", (dialog, which) -> {
                                // Starts settings with REQUEST_CODE_APP_SETTINGS so the host's
                                // onActivityResult can recognise the return; this class does not
                                // re-check afterwards.
                                openAppSettingsForResult(activity);
                            })
                            .setNegativeButton("取消", null)
                            .show();
                });
            } else {
                // 普通拒绝
                callback.onDenied();
                // A plain denial shows an informational dialog after the callback and does not
                // request again.
                activity.runOnUiThread(() -> {
                    new AlertDialog.Builder(activity)
                            .setTitle("权限提醒")
                            .setMessage("您拒绝了权限，相关功能将无法使用。")
                            .setPositiveButton("好的", null)
                            .show();
                });
            }
        }
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // Starts settings without expecting a result, unlike openAppSettingsForResult.
        activity.startActivity(intent);
    }

    public static void openAppSettingsForResult(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, REQUEST_CODE_APP_SETTINGS);
    }

}
