/*
 * Reads the launch intent's extras into the game data fields, keeping each current value when its
 * key is missing. The string fields accept any extra type by its text, while the ints and the
 * boolean need extras of that exact type.
 */
package com.zalvidor.bellebex.gamedata;

import android.content.Intent;

/**
 * The game data of the Unity game activity, filled from the extras it is launched with, named as
 * the keys of SDKDataBridge.buildJumpToGameJson (a missing one keeps the default).
 */
public class DmsGameData extends GameData {
    private String showVerName = "";
    private String gameGroupDir = "";
    private int packageIndex;
    private String tid = "";
    /** An ordinal of HookType; 0 (UseApkVersion) runs the libraries shipped in the apk. */
    private int hookType;

    /**
     * Each value falls back to the current one, so calling init again with a new intent only
     * overwrites the keys it carries.
     */
    public void init(Intent intent) {
        agentId = extra(intent, "agentId", agentId);
        productKey = extra(intent, "productKey", productKey);
        productCode = extra(intent, "productCode", productCode);
        appId = extra(intent, "appId", appId);
        showVerName = extra(intent, "showVerName", showVerName);
        gameGroupDir = extra(intent, "gameGroupDir", gameGroupDir);
        tid = extra(intent, "tid", tid);
        cookieStr = extra(intent, "cookie", cookieStr);
        cloudApi = extra(intent, "cloudApi", cloudApi);
        accountInfo = extra(intent, "accountInfo", accountInfo);
        // getIntExtra returns the current value when the extra is missing or is not an int, such
        // as the string "3".
        packageIndex = intent.getIntExtra("packageIndex", packageIndex);
        hookType = intent.getIntExtra("hookType", hookType);
        cloudDeviceId = intent.getIntExtra("cloudDeviceId", cloudDeviceId);
        // The extra is named serverSupportCloudGame, unlike the field.
        supportCloudGame = intent.getBooleanExtra("serverSupportCloudGame", supportCloudGame);
    }

    /** A number (tid) is read as its text. */
    private static String extra(Intent intent, String key, String defaultValue) {
        // getExtras is null for an intent with no extras; every string then keeps its default.
        Object value = intent.getExtras() != null ? intent.getExtras().get(key) : null;
        return value != null ? value.toString() : defaultValue;
    }

    public String getShowVerName() {
        return showVerName;
    }

    public String getGameGroupDir() {
        return gameGroupDir;
    }

    public int getPackageIndex() {
        return packageIndex;
    }

    public String getTid() {
        return tid;
    }

    public int getHookType() {
        return hookType;
    }
}
