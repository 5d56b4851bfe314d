// Stand-in for the iPayNow plugin's pay result (com.ipaynow.plugin), not served.
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    /** "00" paid, "01" failed, "02" cancelled, "03" unknown. */
    public String respCode;
    public String errorCode;
    public String respMsg;
}
