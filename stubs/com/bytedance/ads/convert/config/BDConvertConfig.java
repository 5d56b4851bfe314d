// Stand-in for the ByteDance convert SDK's config, which is not served: holds what it is set to.
package com.bytedance.ads.convert.config;

public class BDConvertConfig {
    public interface OaidCallback {
        String getOaid();
    }

    public boolean autoSendLaunchEvent;
    public boolean enableLog;
    public boolean playSessionEnable;
    public boolean enableOAID;
    public OaidCallback oaidCallback;

    public void setAutoSendLaunchEvent(boolean value) {
        autoSendLaunchEvent = value;
    }

    public void setEnableLog(boolean value) {
        enableLog = value;
    }

    public void setPlaySessionEnable(boolean value) {
        playSessionEnable = value;
    }

    public void setEnableOAID(boolean value) {
        enableOAID = value;
    }

    public void setCustomOaidCallback(OaidCallback callback) {
        oaidCallback = callback;
    }
}
