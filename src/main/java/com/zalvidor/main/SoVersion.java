/*
 * Holds the native-library version name, read from an asset JSON into a single shared instance;
 * MainProcessHandler puts it into the jump JSON for the game.
 */
package com.zalvidor.main;

import android.content.Context;

import com.bellebex.commonlib.utils.LogUtil;

import org.json.JSONObject;

/**
 * The version of the native libraries shipped in the apk, read from assets/so_version.json
 * ("soVerName"); "" until parseJson has read it.
 */
public class SoVersion {
    private static final String FILE = "so_version.json";
    private static final SoVersion instance = new SoVersion();
    private String soVerName = "";

    public static SoVersion getInstance() {
        return instance;
    }

    public static void parseJson(Context context) {
        try {
            // A missing asset or bad JSON leaves the previous value in place; a missing key yields
            // the optString default.
            instance.soVerName = new JSONObject(Config.readAsset(context, FILE)).optString("soVerName", "");
        } catch (Exception e) {
            LogUtil.printExceptionInfo("SoVersion", "parse " + FILE + " error: ", e);
        }
    }

    public String getSoVerName() {
        return soVerName;
    }
}
