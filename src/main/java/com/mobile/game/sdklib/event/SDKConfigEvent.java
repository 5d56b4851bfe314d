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
     * 是否针对指定的渠道可以使用云游接口
     *
     * @param isCloudChannel 是否为云游渠道
     *
     * @return true,可以使用; false,不可以
     */
    public boolean enablesCloudSDKFrom(boolean isCloudChannel) {
        // True only for a channel that is not a cloud channel while the cloud interface is
        // enabled; a cloud channel always gets false.
        return !isCloudChannel && useCloudSDK;
    }
}
