/*
 * In-memory state behind SDKHub: the cloud settings, the user cached between the login and logout
 * calls, and the group data parsed from the base configuration. buildJumpToGameJson and
 * getAccountInfo read all three when called, so their output reflects whichever calls came before.
 */
package com.mobile.game.cloud.sdk;

import com.game.sdk.lib.bean.UserResponse;
import com.bellebex.commonlib.utils.LogUtil;

import org.json.JSONObject;

public class SDKDataBridge {
    private static final String TAG = "SDKDataBridge";

    private final CloudData cloudData = new CloudData();
    private UserResponse currentUser;
    /**
     * Stays null until setGameGroupData runs; buildJumpToGameJson then leaves out its keys.
     */
    private GameGroupData gameGroupData;

    public CloudData getCloudData() {
        return cloudData;
    }

    public void onUserLogin(UserResponse response) {
        this.currentUser = response;
        LogUtil.print(TAG, "onUserLogin cached");
    }

    /**
     * Each call replaces the group data with a new object, even when parsing fails. After the
     * first call, tid is always present in the jump JSON (0 if unparsed), and gameGroupDir is
     * present unless parsing failed.
     */
    public void setGameGroupData(String baseData) {
        LogUtil.print(TAG, baseData);
        gameGroupData = GameGroupData.fromJson(baseData);
        LogUtil.print(TAG, gameGroupData.toString());
    }

    public void onUserLogout() {
        this.currentUser = null;
        LogUtil.print(TAG, "onUserLogout cleared");
    }

    public UserResponse getCurrentUser() {
        return currentUser;
    }

    public boolean isLoggedIn() {
        return currentUser != null;
    }

    /**
     * 构建跳转游戏的 JSON
     */
    public String buildJumpToGameJson(
            String wxAppId,
            String agentId,
            String showVerName,
            int hookType,
            String productKey,
            String productCode
    ) {
        // Without group data or a user, their keys are left out; the other keys are still put.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("wxAppId", wxAppId);
            jsonObject.put("agentId", agentId);
            jsonObject.put("showVerName", showVerName);
            jsonObject.put("hookType", hookType);
            jsonObject.put("productKey", productKey);
            jsonObject.put("productCode", productCode);
            jsonObject.put("cloudDeviceId", cloudData.getCloudDeviceId());
            // cloudApi is null until the cloud SDK reports it, and org.json drops any key put with
            // a null value, which also removes the caller's string arguments when they are null.
            jsonObject.put("cloudApi", cloudData.getCloudApi());
            jsonObject.put("gameGroupDir", gameGroupData != null ? gameGroupData.getGroupDir() : null);
            jsonObject.put("cookie", currentUser != null ? currentUser.getStCookie() : null);
            jsonObject.put("packageIndex", cloudData.getPackageIndex());
            jsonObject.put("tid", gameGroupData != null ? gameGroupData.getTid() : null);
            jsonObject.put("serverSupportCloudGame", cloudData.isSupportCloudGame());
            // accountInfo is nested as a string, not an object: escaped JSON text, or "" with no
            // cached user, so a reader must parse it a second time.
            jsonObject.put("accountInfo", getAccountInfo());
        } catch (Exception e) {
            // Keys put before the failure stay, so the returned JSON can be partial rather than
            // empty.
            LogUtil.print(TAG, "buildJumpToGameJson error: " + e.getMessage());
        }
        // 只记录字段数，避免把 cookie 和 token 写进日志
        LogUtil.print(TAG, "buildJumpToGameJson: keys=" + jsonObject.length());
        return jsonObject.toString();
    }

    /**
     * 获取账号信息
     */
    public String getAccountInfo() {
        // Without a cached user the result is "" rather than "{}". With one, a null name, token or
        // platform is left out of the object.
        if(currentUser == null){
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_name",currentUser.getUserName());
            jsonObject.put("token",currentUser.getLoginToken());
            jsonObject.put("platform",currentUser.getPlatform());
        } catch (Exception e) {
            LogUtil.print(TAG, "getAccountInfo error: " + e.getMessage());
        }
        LogUtil.print(TAG, "accountInfo built");
        return jsonObject.toString();
    }

}
