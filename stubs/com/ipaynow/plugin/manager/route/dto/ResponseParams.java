// Stand-in for iPayNow's pay result (com.ipaynow.plugin, not served).
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    public final String respCode;
    public final String errorCode;
    public final String respMsg;

    public ResponseParams(String respCode, String errorCode, String respMsg) {
        this.respCode = respCode;
        this.errorCode = errorCode;
        this.respMsg = respMsg;
    }
}
