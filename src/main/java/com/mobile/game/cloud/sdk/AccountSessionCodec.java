/*
 * Converts a logged-in user's session to and from a flat JSON string, and compares two sessions.
 * encode and decode both go through requireCookie, so a session with a null or blank stCookie can
 * neither be written nor read back; decode checks only after every field is filled. Null text
 * fields are written as "", and missing keys are read back as "" or 0, so a round trip turns null
 * names into "".
 */
package com.mobile.game.cloud.sdk;

import android.text.TextUtils;

import com.game.sdk.lib.bean.UserResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountSessionCodec {

    private AccountSessionCodec() {
    }

    public static String encode(UserResponse response) {
        String stCookie = requireCookie(response);
        try {
            return new JSONObject()
                    .put("stCookie", stCookie)
                    .put("loginToken", value(response.getLoginToken()))
                    .put("userName", value(response.getUserName()))
                    .put("nickName", value(response.getNickName()))
                    .put("platform", value(response.getPlatform()))
                    .put("userId", response.getUserId())
                    .put("platformUsrId", response.getPlatformUsrId())
                    .put("loginType", response.getLoginType())
                    .put("realNameStatus", response.getRealNameStatus())
                    .toString();
        } catch (JSONException exception) {
            throw new IllegalArgumentException("Unable to encode account session", exception);
        }
    }

    public static UserResponse decode(String json) {
        try {
            JSONObject object = new JSONObject(json);
            UserResponse response = new UserResponse();
            response.setStCookie(object.optString("stCookie", ""));
            response.setLoginToken(object.optString("loginToken", ""));
            response.setUserName(object.optString("userName", ""));
            response.setNickName(object.optString("nickName", ""));
            response.setPlatform(object.optString("platform", ""));
            response.setUserId(object.optInt("userId"));
            response.setPlatformUsrId(object.optInt("platformUsrId"));
            response.setLoginType(object.optInt("loginType"));
            response.setRealNameStatus(object.optInt("realNameStatus"));
            // A payload such as {"userId":7} parses, but its cookie comes back as "", so this
            // check rejects it with IllegalArgumentException.
            requireCookie(response);
            return response;
        } catch (JSONException | NullPointerException exception) {
            throw new IllegalArgumentException("Invalid account session JSON", exception);
        }
    }

    /**
     * Two sessions match only when both are present, the user ids are equal and the cookies are
     * equal. TextUtils.equals also counts two null cookies as equal.
     */
    public static boolean sameSession(UserResponse left, UserResponse right) {
        return left != null
                && right != null
                && left.getUserId() == right.getUserId()
                && TextUtils.equals(left.getStCookie(), right.getStCookie());
    }

    private static String requireCookie(UserResponse response) {
        // The blank test trims, but the cookie is returned untrimmed, so " abc " is accepted and
        // encoded with its spaces.
        if (response == null || response.getStCookie() == null || response.getStCookie().trim().isEmpty()) {
            throw new IllegalArgumentException("Account session stCookie is empty");
        }
        return response.getStCookie();
    }

    private static String value(String value) {
        return value == null ? "" : value;
    }
}
