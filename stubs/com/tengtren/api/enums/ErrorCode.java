// Stand-in for the Tengtren pay SDK's error code (com.tengtren.api), not served.
package com.tengtren.api.enums;

public enum ErrorCode { }
