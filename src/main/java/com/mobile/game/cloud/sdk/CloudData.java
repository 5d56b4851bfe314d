/*
 * Mutable holder for cloud-game settings: SDKHub's cloud callbacks write the device id and the API
 * address, and SDKDataBridge copies every field into the jump-to-game JSON. Until they are set,
 * the device id is 0, the API address is null and cloud support is false.
 */
package com.mobile.game.cloud.sdk;

public class CloudData {

    // 包标识，默认值 9
    private int packageIndex = 9;

    // 挂载包机
    private int cloudDeviceId;

    public int getCloudDeviceId() {
        return cloudDeviceId;
    }

    public void setCloudDeviceId(int cloudDeviceId) {
        this.cloudDeviceId = cloudDeviceId;
    }

    // 用户云游戏接口地址
    private String cloudApi;

    public String getCloudApi() {
        return cloudApi;
    }

    public void setCloudApi(String cloudApi) {
        this.cloudApi = cloudApi;
    }


    public int getPackageIndex() {
        return packageIndex;
    }

    public void setPackageIndex(int packageIndex) {
        this.packageIndex = packageIndex;
    }





    // 服务端是否支持云游戏，默认 false
    private boolean supportCloudGame;

    public boolean isSupportCloudGame() {
        return supportCloudGame;
    }

    public void setSupportCloudGame(boolean supportCloudGame) {
        this.supportCloudGame = supportCloudGame;
    }


}
