/*
 * Base for every third-party SDK wrapper. The constructor parses the config and then runs preInit
 * on it. init later sets isInitSuccess, and onEvent plus the optional activity callbacks carry the
 * game's events. Subclasses override the three result callbacks only when they need them.
 */
package com.mobile.game.sdklib.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

/**
 * One third-party SDK behind SDKManager. The constructor reads the config (formatParams) and runs
 * preInit at once; init runs later from SDKManager.startInit and sets isInitSuccess, and only then
 * does SDKManager hand on events and activity callbacks.
 */
public abstract class IThirdSDKDelegate {

    /**
     * Separators a config string may join its parts with, tried in this order.
     */
    private static final String[] SPLIT_KEYS = {"#", ",", ";", "&", "@", "_"};

    /**
     * A subclass's init sets this once its SDK starts. Subclasses read it to make init run once
     * and to gate their events.
     */
    protected boolean isInitSuccess = false;

    /**
     * formatParams and preInit run here, inside the subclass's super call, before any subclass
     * field initializer or constructor assignment. A field they set must have no initializer, or
     * it is reset right after.
     */
    public IThirdSDKDelegate(Context context, String... params) {
        formatParams(context, params);
        preInit(context);
    }

    protected abstract void formatParams(Context context, String... params);

    protected abstract void preInit(Context context);

    public abstract boolean isCanInit();

    public abstract void init(Context context);

    public abstract void onEvent(Context context, SDKEvent event, String... args);

    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    public void onActivityLifeCycleEvent(Activity activity, Lifecycle.Event event, Object... params) {
    }

    /**
     * The first of SPLIT_KEYS found in the config string; "#" when none is.
     */
    protected String findSplitKey(String config) {
        // config must be non-null. The array order decides ties, so "a,b#c" gives "#".
        for (String key : SPLIT_KEYS) {
            if (config.contains(key)) {
                return key;
            }
        }
        return SPLIT_KEYS[0];
    }
}
