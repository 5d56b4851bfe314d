/*
 * Receives payment callbacks from the WeChat Open SDK and passes them on to the app as a
 * package-scoped broadcast. onCreate and onNewIntent both hand the intent to IWXAPI, which then
 * calls onReq or onResp on this object.
 */
package com.game.sdk.lib.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "")
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent);
        api?.handleIntent(intent, this);
    }

    override fun onReq(req: BaseReq) {
        Log.d("cocos2dx", "WXPayEntryActivity on new intent 222222")
    }

    // Forwards the payment result to the game as a broadcast
    override fun onResp(resp: BaseResp) {
        // Other response types are ignored, and the activity is not finished for them.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            val resp1 = resp as PayResp
            val intent = Intent()
            intent.action = "com.mobile.game.wechat.pay"
            intent.`package` = packageName
            val bundle = Bundle()
            // toBundle copies all of the response's fields into the extras, so receivers can read
            // the error code and other details from them.
            resp1.toBundle(bundle)
            intent.putExtras(bundle)
            sendBroadcast(intent)
            finish()
        }
    }
}
