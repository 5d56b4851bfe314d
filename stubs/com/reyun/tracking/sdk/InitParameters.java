// Stand-in for the Reyun tracking SDK's init parameters, which are not served.
package com.reyun.tracking.sdk;

public class InitParameters {
    public String appKey;
    public String channelId;
    public String oaid;
}
