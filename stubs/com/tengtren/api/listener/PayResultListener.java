// Stand-in for the Tengtren pay SDK's result listener (com.tengtren.api), not served.
package com.tengtren.api.listener;

import com.tengtren.api.dto.RespParams;

public interface PayResultListener {
    void onPayResult(RespParams respParams);
}
