package com.mobile.game.sdklib.event;

/**
 * SDK配置事件
 */

public final class SDKConfigEvent {
    /**
     * 是否使用自有接口
     */
    private final boolean useOfficialSDK;
    /**
     * 是否使用云游接口
     */
    private final boolean useCloudSDK;

    /**
     * 构造方法
     *
     * @param useOfficialSDK 使用自有接口
     * @param useCloudSDK    使用云游接口
     */
    public SDKConfigEvent(boolean useOfficialSDK, boolean useCloudSDK) {
        this.useOfficialSDK = useOfficialSDK;
        this.useCloudSDK = useCloudSDK;
    }

    public boolean isUseOfficialSDK() {
        return useOfficialSDK;
    }

    public boolean isUseCloudSDK() {
        return useCloudSDK;
    }

    /**
     * 此配置是否把云游接口从关闭变为开启
     *
     * @param wasUsingCloudSDK 更新前是否已使用云游接口
     *
     * @return true,由此开启; false,未开启或原已开启
     */
    public boolean enablesCloudSDKFrom(boolean wasUsingCloudSDK) {
        // True only when the cloud interface was off before and this config turns it on.
        return !wasUsingCloudSDK && useCloudSDK;
    }
}
