// Stand-in for the Tengtren pay SDK's request (com.tengtren.api), not served.
package com.tengtren.api.dto;

public class ReqParams {
    public String payData;
    public String payType;
    public String orderNo;
    public String payChannel;
}
