/*
 * Only UseApkVersion exists, so values()[hookType] fails for any other ordinal; compare the raw
 * int with 0 instead.
 */
package com.zalvidor.game.dms.activity;

/**
 * How the game's native libraries are chosen (DmsGameData.getHookType is an ordinal of this):
 * UseApkVersion runs those shipped in the apk; any other value loads the hot-update ones first.
 */
public enum HookType {
    UseApkVersion
}
