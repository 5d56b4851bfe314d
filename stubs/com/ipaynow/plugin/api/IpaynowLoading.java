// Stand-in for the iPayNow plugin's loading dialog settings (com.ipaynow.plugin), not served.
package com.ipaynow.plugin.api;

public class IpaynowLoading {
    private String loadingMsg = "";

    public String getLoadingMsg() {
        return loadingMsg;
    }

    public void setLoadingMsg(String msg) {
        loadingMsg = msg;
    }
}
