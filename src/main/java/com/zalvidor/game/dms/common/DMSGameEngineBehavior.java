/*
 * Turns platform callbacks into Unity messages: each one calls UnitySendMessage on the
 * "PlatformSDK" game object with a method name. Those names must match the Unity-side receivers
 * exactly, including their case. Payloads are a plain string, fields joined with '|', or a
 * JSONObject converted to text. The DmsGameData given by the activity is returned by getGameData
 * and read when a cloud game starts.
 */
package com.zalvidor.game.dms.common;

import android.util.Base64;

import com.bellebex.commonlib.utils.LogUtil;
import com.unity3d.player.UnityPlayer;
import com.zalvidor.bellebex.IGameEngineBehavior;
import com.zalvidor.bellebex.gamedata.DmsGameData;
import com.zalvidor.bellebex.gamedata.GameData;

import org.json.JSONException;
import org.json.JSONObject;

public class DMSGameEngineBehavior implements IGameEngineBehavior {
    private static final String TAG = "DMSGameEngineBehavior";
    private final DmsGameData gameData;

    public DMSGameEngineBehavior(DmsGameData data) {
        this.gameData = data;
    }

    @Override
    public GameData getGameData() {
        return this.gameData;
    }

    private void sendToUnity(String methodName, String msg) {
        UnityPlayer.UnitySendMessage("PlatformSDK", methodName, msg);
    }

    private void sendToUnityJson(String methodName, JSONObject json) {
        UnityPlayer.UnitySendMessage("PlatformSDK", methodName, json.toString());
    }

    @Override
    public void onPayResult(int result, String retcode, boolean isSandBox) {
        // A JSONException is only logged and whatever was put so far is still sent; isSandBox is
        // not part of the payload, and retcode travels under the key "receipt".
        JSONObject value = new JSONObject();
        try {
            value.put("result", result);
            value.put("receipt", retcode);
        } catch (JSONException ex) {
            LogUtil.printExceptionInfo(ex);
        }
        sendToUnityJson("onPayResult", value);
    }

    @Override
    public void onWeChatShare(boolean succeed) {
        // Sends "true" or "false".
        sendToUnity("onWechatShare", String.valueOf(succeed));
    }

    @Override
    public void onWechatAuthResult(int code, String openId) {
        // Sent as "code|openId", e.g. 0 and "abc" give "0|abc"; a null openId becomes the text
        // "null".
        sendToUnity("onWechatAuthResponse", code + "|" + openId);
    }

    @Override
    public void onHTPHeartBeat(int levelID, byte[] heartbeat, int selfIndex, byte[] syncbuffer) {
        // Base64.DEFAULT breaks long output into lines with newlines; the '|' separators stay
        // between the four fields.
        sendToUnity("onHTPHeartBeat", levelID + "|" + Base64.encodeToString(heartbeat, Base64.DEFAULT) + "|" + selfIndex + "|" + Base64.encodeToString(syncbuffer, Base64.DEFAULT));
    }

    @Override
    public void onHTPToken(String token) {
        sendToUnity("onHTPToken", token);
    }

    @Override
    public void onStartCloudGame() {
        // Collects five cloud session fields from gameData; if one put fails, the fields put
        // before it are still sent.
        JSONObject value = new JSONObject();
        try {
            value.put("cloudId", this.gameData.getCloudDeviceId());
            value.put("gameGroupDir", this.gameData.getGameGroupDir());
            value.put("stCookie", this.gameData.getCookieStr());
            value.put("packageIndex", this.gameData.getPackageIndex());
            value.put("tid", this.gameData.getTid());
        } catch (JSONException ex) {
            LogUtil.printExceptionInfo(ex);
        }
        // The payload carries the session cookie, so it is not logged
        LogUtil.print(TAG, "onStartGame");
        sendToUnityJson("onStartCloudGame", value);
    }

    @Override
    public void onClickCloudGameFloatingIconEvent() {
        // Events without data send an empty string as the message.
        sendToUnity("onClickCloudGameFloatingIcon", "");
    }

    @Override
    public void onLoginResult(String value) {
        sendToUnity("OnLogin", value);
    }

    @Override
    public void onSwitchAccount(String data) {
        sendToUnity("OnSwitchAccount", data);
    }

    @Override
    public void onLogout() {
        LogUtil.print(TAG, "OnLogout");
        sendToUnity("OnLogout", "");
    }

    @Override
    public void onExit() {
        sendToUnity("OnExit", "");
    }
}
