// Stand-in for the iPayNow plugin's result callback (com.ipaynow.plugin), not served.
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams result);
}
