/*
 * Receives the callbacks that the WeChat Open SDK routes to this activity and passes login and
 * share results on to the rest of the app as package-scoped broadcasts. onCreate and onNewIntent
 * both hand the current intent to an IWXAPI instance, which calls back into onReq or onResp on
 * this same object. onResp picks a handler by response type, and each handler builds an intent,
 * broadcasts it and finishes the activity. Other response types are only logged, so the activity
 * stays open.
 */
package com.game.sdk.lib.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity() , IWXAPIEventHandler{

    /**
     * Set in onCreate; the safe calls below skip handleIntent while it is still null.
     */
    private var api: IWXAPI?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "", false)
        api?.handleIntent(intent, this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with this latest delivery, so later reads see the new
        // callback rather than the one that launched the activity.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onReq(req: BaseReq) {
        Log.d("cocos2dx", "WXEntryActivity on new intent")
    }

    override fun onResp(resp: BaseResp) {
        resp.let {
            Log.d("cocos2dx", "onResp type = ${it.type} code = ${it.errCode} err  = ${it.errStr}")
            when (it.type) {
                ConstantsAPI.COMMAND_SENDAUTH -> {
                    // The cast relies on COMMAND_SENDAUTH responses being SendAuth.Resp; any other
                    // class would throw ClassCastException.
                    onAuthResp(resp as SendAuth.Resp)
                }
                ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX ->{
                    onSendMsgToWX(it)
                }
            }
        }
    }

    // Forwards the login result to the game as a broadcast
    private fun onAuthResp(resp: SendAuth.Resp) {
        Log.d("cocos2dx", "onAuthResp")
        val intent = Intent()
        intent.action = "com.mobile.game.wechat.auth"
        // Setting the package limits delivery to receivers inside this app.
        intent.`package` = packageName
        val bundle = Bundle()
        resp.toBundle(bundle)
        intent.putExtras(bundle)
        sendBroadcast(intent)
        finish()
    }

    // Broadcasts whether the share succeeded
    private fun onSendMsgToWX(resp: BaseResp) {
        val intent = Intent()
        intent.action = "com.mobile.game.wechat.share"
        intent.`package` = packageName
        val bundle = Bundle()
        // Only ERR_OK counts as success, so a cancel, a denial or any other code sends false.
        bundle.putBoolean("wechat_share", resp.errCode == BaseResp.ErrCode.ERR_OK)
        intent.putExtras(bundle)
        sendBroadcast(intent)
        finish()
    }
}
