/*
 * Walks the user through granting a fixed set of three runtime permissions one at a time, then
 * notifies a listener. hasPermissionsToApply rebuilds the list of missing permissions, and
 * requestPermissions asks for the first of them. The hosting Activity must forward its permission
 * results to onRequestPermissionsResult, which either moves on to the next request or shows a
 * dialog. That dialog either retries the request or opens a permission settings screen, and after
 * that this class sends no further callback. hasPermissionsToApply must run before
 * requestPermissions, because the latter only reads the list the former leaves behind.
 */
package com.bellebex.commonlib.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

import com.bellebex.commonlib.utils.LogUtil;

import java.util.ArrayList;

public class STPermissionManager {

    /**
     * Called when no permission from the fixed set is still missing, either right away or after a
     * grant empties the list.
     */
    public interface OnFinishRequestListener {
        void onFinish();
    }

    private final Activity activity;

    public OnFinishRequestListener onFinishRequestListener;

    public STPermissionManager(Activity activity, OnFinishRequestListener onFinishListener) {
        this.activity = activity;
        this.onFinishRequestListener = onFinishListener;
    }

    /**
     * The order here is the request order, because the first still-missing entry is always the one
     * requested next.
     */
    private final String[] allPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * Pairs each permission with the text shown in the denial dialog. Lookup is by permission
     * string, so a new entry in allPermissions needs a matching row here.
     */
    private final String[][] permissionTips = new String[][]{
            {Manifest.permission.READ_PHONE_STATE, "访问设备识别码和状态权限"},
            {Manifest.permission.WRITE_EXTERNAL_STORAGE, "访问存储空间权限"},
            {Manifest.permission.RECORD_AUDIO, "访问录音权限"}
    };

    /**
     * Filled by hasPermissionsToApply and read by requestPermissions; it is only as current as the
     * last check.
     */
    public ArrayList<String> notGrantedPermissions = new ArrayList<>();


    // 检查自己是否还有必要申请权限
    public boolean hasPermissionsToApply() {
        // Clearing first makes each check reflect the current grant state, so a permission granted
        // since the last call drops out.
        notGrantedPermissions.clear();

        for (String permission : allPermissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 未授权
                notGrantedPermissions.add(permission);
            }
        }

        return notGrantedPermissions.size() > 0;
    }


    // 申请权限
    public void requestPermissions() {
        if (notGrantedPermissions.size() > 0) {
            String permission = notGrantedPermissions.get(0);

            // Only one permission is asked for per request, so each result carries a single entry;
            // request code 1 is not checked when the result comes back.
            activity.requestPermissions(new String[]{permission}, 1);
        } else {
            // With nothing missing the flow finishes at once, which is why hasPermissionsToApply
            // has to run first to fill the list.
            onFinishRequestListener.onFinish();
        }
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Mismatched result arrays are ignored and the listener is not called.
        if (permissions.length != grantResults.length) {
            return;
        }

        if (grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                int result = grantResults[i];

                if (result == PackageManager.PERMISSION_DENIED) { //拒绝授权
                    // Stays at the first tip if the permission is not found in the table.
                    int position = 0;

                    for (int suggestPos = 0; suggestPos < permissionTips.length; suggestPos++) {
                        if (permissions[i].equals(permissionTips[suggestPos][0])) {
                            position = suggestPos;
                            break;
                        }
                    }

                    // A denial with no rationale due means the system will not show its prompt
                    // again, so the dialog sends the user to settings instead of retrying.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {// 不再显示申请界面
                        showPermissionDialog(permissionTips[position][1], 1);// 1代表跳转权限设置页
                    } else {
                        showPermissionDialog(permissionTips[position][1], 0);// 0代表重新申请权限
                    }
                } else if (result == PackageManager.PERMISSION_GRANTED) {// 授权成功
                    // Re-checks instead of finishing. For example, after the phone permission is
                    // granted while storage is still missing, the list now holds storage and that
                    // is requested next.
                    if (hasPermissionsToApply()) {
                        requestPermissions();
                    } else {
                        onFinishRequestListener.onFinish();
                    }
                }
            }
        }
    }


    private void showPermissionDialog(String suggestStr, final int state) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("权限申请");
        builder.setMessage("为了能正常进行游戏, 请开启" + suggestStr);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // State 0 re-checks and requests the first missing permission again, which may be
                // the one just denied.
                if (state == 0) {
                    if (hasPermissionsToApply()) {
                        requestPermissions();
                    } else {
                        onFinishRequestListener.onFinish();
                    }
                } else {
                    // Leaving for settings ends this flow; nothing here re-checks when the user
                    // returns.
                    gotoPermissionSettings();
                }
            }
        });
        builder.show();

    }


    private void gotoPermissionSettings() {
        try {
            // Tries a chain of vendor security apps and permission editors. Each next step runs
            // only when the previous launch intent is null or its startActivity throws. The last
            // resort is the standard application details page for this package.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");

            if (intent != null) {
                activity.startActivity(intent);
            } else {
                Intent oppIntent = activity.getPackageManager().getLaunchIntentForPackage("com.oppo.safe");

                if (oppIntent != null) {
                    activity.startActivity(oppIntent);
                } else {
                    Intent miuiIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    miuiIntent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
                    miuiIntent.putExtra("extra_pkgname", activity.getPackageName());

                    try {
                        activity.startActivity(miuiIntent);
                    } catch (Exception e) {
                        Intent meizuIntent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                        meizuIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        meizuIntent.putExtra("packageName", activity.getPackageName());

                        try {
                            activity.startActivity(meizuIntent);
                        } catch (Exception ex) {
                            Intent huaWeiIntent = new Intent();
                            huaWeiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            huaWeiIntent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));

                            try {
                                activity.startActivity(huaWeiIntent);
                            } catch (Exception e1) {
                                Intent intentBack = new Intent();
                                intentBack.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intentBack.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intentBack.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                // If this also throws, the outer catch logs it and no screen
                                // opens.
                                activity.startActivity(intentBack);
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
        }
    }

}
