/*
 * Plain holder of launch ids. All strings default to "", so getters return null only if a setter
 * is given null. DmsGameData fills most fields from the intent, and the setters take the values
 * that arrive later.
 */
package com.zalvidor.bellebex.gamedata;

/**
 * What the game activity knows about the running game: the ids it was launched with and what the
 * main process and the cloud SDK push later (cloud device, cookie, cloud API, account).
 */
public class GameData {
    protected String agentId = "";
    /**
     * No launch extra sets this; only setWxAppId does.
     */
    protected String wxAppId = "";
    protected String productKey = "";
    protected String productCode = "";
    protected String appId = "";
    /**
     * False by default; DmsGameData sets it from serverSupportCloudGame.
     */
    protected boolean supportCloudGame;
    /** -1 while no cloud device is assigned. */
    protected int cloudDeviceId = -1;
    protected String cookieStr = "";
    protected String cloudApi = "";
    protected String accountInfo = "";

    public String getAgentId() {
        return agentId;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isSupportCloudGame() {
        return supportCloudGame;
    }

    public int getCloudDeviceId() {
        return cloudDeviceId;
    }

    public void setCloudDeviceId(int cloudDeviceId) {
        this.cloudDeviceId = cloudDeviceId;
    }

    public String getCookieStr() {
        return cookieStr;
    }

    public void setCookieStr(String cookieStr) {
        this.cookieStr = cookieStr;
    }

    public String getCloudApi() {
        return cloudApi;
    }

    public void setCloudApi(String cloudApi) {
        this.cloudApi = cloudApi;
    }

    /**
     * No getter exists here, so only subclasses can read the value, through the protected field.
     */
    public void setAccountInfo(String accountInfo) {
        this.accountInfo = accountInfo;
    }
}
