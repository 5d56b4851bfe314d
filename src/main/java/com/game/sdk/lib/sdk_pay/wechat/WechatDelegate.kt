/*
 * Wraps the WeChat Open SDK and the Ipaynow plugin for payment, sharing and login. init must run
 * first: it stores the activity and app id, creates and registers the IWXAPI and initialises the
 * plugin. All three share methods return early while the app id is empty, and pay and signIn send
 * nothing while wxApi is null. Payment entry points decode a URL-encoded query string with
 * decodeUrl, split it with parseUrlParams and build the matching request. WeChat's callbacks come
 * back as Bundles that onAuthResponse and onPayResponse reduce to small string maps.
 */
package com.game.sdk.lib.sdk_pay.wechat

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import com.game.sdk.lib.util.LogUtil
import com.ipaynow.plugin.api.IpaynowPlugin
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import java.util.HashMap

/**
 * 微信相关代理
 */
class WechatDelegate {

    /**
     * Both thumbnail dimensions are forced to this size, so non-square images are stretched to
     * 100x100.
     */
    private val THUMB_SIZE: Int = 100   // 缩略图最大宽/高
    private val IMAGE_SIZE: Int = 32 * 1024 //最大32KB
    /**
     * Stays empty until init receives a non-null id; the share methods treat an empty value as not
     * initialised.
     */
    private var appID: String = ""
    private var wxApi: IWXAPI? = null
    /**
     * Read only by shareWebpage, to load a resource thumbnail.
     */
    private var mActivity: Activity? = null

    /**
     * Plugin instance reused by nowWapPay, which attaches iPayNowPayResult as its receiver before
     * each payment.
     */
    private var payNowPlugin: IpaynowPlugin? = null
    private var iPayNowPayResult: IPayNowPayResult? = null

    /**
     * 向微信注册
     */
    fun init(activity: Activity?, appID: String?) {
        mActivity = activity
        this.appID = appID ?: ""
        iPayNowPayResult = IPayNowPayResult()
        LogUtil.print("wx appId = $appID")
        // The third argument turns on the SDK's signature check.
        wxApi = WXAPIFactory.createWXAPI(activity, appID, true)
        wxApi?.registerApp(appID)
        payNowPlugin = IpaynowPlugin.getInstance().init(activity)
    }

    fun isWXAppInstalled(): Boolean {
        // Gives false before init, while wxApi is still null.
        return wxApi?.isWXAppInstalled ?: false
    }

    /**
     * 微信支付
     */
    fun pay(orderUrl: String?) {
        // Expects a URL-encoded query such as
        // appid=..&partnerid=..&package=..&timestamp=..&prepayid=..&noncestr=..&sign=..; a missing
        // key leaves the matching PayReq field null.
        if (orderUrl != null && orderUrl != "") {
            var orderinfo = decodeUrl(orderUrl)
            if (orderinfo != null) {
                if (orderinfo.isEmpty()) return
                // Parsed without errStop, so malformed pairs are skipped and the map is never null
                // here.
                var orderinfoMap = parseUrlParams(orderinfo)
                if (orderinfoMap != null) {
                    val req = PayReq()
                    req.appId = orderinfoMap["appid"]
                    req.partnerId = orderinfoMap["partnerid"]
                    req.packageValue = orderinfoMap["package"]
                    req.timeStamp = orderinfoMap["timestamp"]
                    req.prepayId = orderinfoMap["prepayid"]
                    req.nonceStr = orderinfoMap["noncestr"]
                    req.sign = orderinfoMap["sign"]
                    wxApi?.let {
                        // Registers the order's own app id right before sending, so the request
                        // goes out under that id even if it differs from the one given to init.
                        it.registerApp(req.appId)
                        it.sendReq(req)
                    }
                }
            }
        }
    }

    /**
     * 微信小程序支付
     * @param payInfo   orderinfo  url?
     * @param activity  Activity
     */
    fun miniProgramPay(payInfo: String?, activity: Activity?) {
        // A null or undecodable payInfo ends the call here.
        val orderinfo = decodeUrl(payInfo) ?: return
        if (orderinfo.isEmpty()) return
        val orderinfoMap = parseUrlParams(orderinfo)
        if (orderinfoMap != null) {
            //创建WX对象
            val smallAppid = orderinfoMap["appid"]
            if (smallAppid != null) {
                // A separate IWXAPI is built for the order's app id; the shared wxApi is neither
                // used nor changed.
                val wxApi = WXAPIFactory.createWXAPI(activity, smallAppid)
                //拉起微信支付
                val req = WXLaunchMiniProgram.Req()
                req.userName = orderinfoMap["mini_programid"] //原始id
                val orderId = orderinfoMap["orderid"]
                val rechargeAmount = orderinfoMap["rechargeamount"]
                // Example: orderid=A1 and rechargeamount=6 give
                // pages/pay/index?orderid=A1&rechargeamount=6; a missing key is inserted as the
                // text null.
                req.path = "pages/pay/index?orderid=$orderId&rechargeamount=$rechargeAmount"  //拉起的小程序的路径

                /** 可选打开 开发版，体验版和正式版
                 * public static final int MINIPTOGRAM_TYPE_RELEASE = 0;
                 * public static final int MINIPTOGRAM_TYPE_TEST = 1;
                 * public static final int MINIPTOGRAM_TYPE_PREVIEW = 2;
                 */
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                wxApi.sendReq(req)
            }
        }
    }

    /**
     * 支付通道 威富通支付，只解析订单信息，不发起支付
     * @param orderUrl
     * @param activity
     */
    fun wftPay(orderUrl: String?, activity: Activity?) {
        // Runs on the UI thread and decodes, logs and parses the order. With errStop set, one pair
        // that fails to split discards the whole map.
        activity?.runOnUiThread {
            if (orderUrl != null && orderUrl != "") {
                var orderinfo = decodeUrl(orderUrl)
                if (orderinfo != null) {
                    if (orderinfo.isEmpty()) return@runOnUiThread
                    LogUtil.print("orderinfo = $orderinfo")
                    val orderinfoMap = parseUrlParams(orderinfo, true)
                    if (orderinfoMap != null) {
                        val token_id = orderinfoMap["token_id"]
                    }
                }
            }
        }
    }

    /**
     * 支付通道 威富通微信原生小程序支付，只解析订单信息，不发起支付
     */
    fun wftMiniProgramPay(orderUrl: String?, activity: Activity?) {
        // Same steps as wftPay, then reads the token, app id and mini-program id from the parsed
        // map.
        activity?.runOnUiThread {
            if (orderUrl != null && orderUrl != "") {
                var orderInfo = decodeUrl(orderUrl)
                if (orderInfo != null) {
                    if (orderInfo.isEmpty()) return@runOnUiThread
                    LogUtil.print("orderinfo = $orderInfo")
                    val orderInfoMap = parseUrlParams(orderInfo, true)
                    if (orderInfoMap != null) {
                        val tokenId = orderInfoMap["token_id"]
                        val appId = orderInfoMap["appid"]
                        val programId = orderInfoMap["mini_programid"]
                    }
                }
            }
        }
    }

    /**
     * 现在支付WAP支付
     */
    fun nowWapPay(orderUrl: String?, activity: Activity?) {
        // The decoded string goes to the plugin unchanged; this path does not split it into keys.
        activity?.runOnUiThread {
            if (orderUrl != null && orderUrl != "") {
                var orderInfo = decodeUrl(orderUrl)
                if (orderInfo != null) {
                    if (orderInfo.isEmpty()) return@runOnUiThread
                    LogUtil.print("orderinfo = $orderInfo")
                    // Nothing happens if init was not called, because payNowPlugin is then null.
                    payNowPlugin?.setCallResultReceiver(iPayNowPayResult)
                    payNowPlugin?.pay(orderInfo)
                }
            }
        }
    }

    /**
     * 文本内容分享
     */
    fun shareText(sceneType: Int, str: String?) {
        // Returns before building anything when init has not set an app id.
        if (appID.isEmpty()) return
        //初始化一个 WXTextObject 对象
        val textObj = WXTextObject()
        textObj.text = str

        //初始化一个 WXMediaMessage 对象
        val msg = WXMediaMessage()
        msg.mediaObject = textObj

        //构造一个 Req
        val req = SendMessageToWX.Req()
        // Example: str "hi" at time 1000 gives the transaction "hi1000"; a null str gives just
        // "1000".
        req.transaction = buildTransaction(str)   //transaction字段用于唯一表示一次消息内容
        req.message = msg
        //SendMessageToWX.Req.WXSceneTimeline    分享到朋友圈 WXSceneSession 分享到好友，
        req.scene = if (sceneType == 1)
            SendMessageToWX.Req.WXSceneSession
        else
            SendMessageToWX.Req.WXSceneTimeline
        wxApi?.sendReq(req)
    }

    /**
     * 分享截屏
     */
    fun shareCapture(sceneType: Int, path: String?) {
        if (appID.isEmpty()) return
        if (path != null && path != "") {
            LogUtil.print("path = $path")
            // The file is decoded at half its width and height in RGB_565; an unreadable path ends
            // the share with nothing sent.
            val bmp: Bitmap = getRGB565Bitmap(path) ?: return
            LogUtil.print("after compress = ${bmp.byteCount / 1024}K")
            // 初始化 WXImageObject 和 WXMediaMessage 对象
            val imgObj = WXImageObject(bmp)
            // 设置缩略图
            val msg = WXMediaMessage()
            msg.mediaObject = imgObj
            val thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true) //缩放图片
            // bmpToByteArray recycles thumbBmp after JPEG encoding; the source bmp is not recycled
            // here.
            msg.thumbData = bmpToByteArray(thumbBmp, true)

            LogUtil.print("thumbBmp data = ${msg.thumbData.size / 1024}K")
            // 构造一个Req
            val req = SendMessageToWX.Req()
            req.transaction = buildTransaction("img")
            req.message = msg
            //SendMessageToWX.Req.WXSceneTimeline    分享到朋友圈 WXSceneSession 分享到好友，
            req.scene = if (sceneType == 1)
                SendMessageToWX.Req.WXSceneSession
            else
                SendMessageToWX.Req.WXSceneTimeline
            // 调用api接口发送数据到微信
            LogUtil.print(if (wxApi?.sendReq(req) == true) "share capture success" else "share capture false")
        }
    }

    /**
     * 网页分享
     */
    fun shareWebpage(
        sceneType: Int, url: String?, title: String?, desc: String?, thumbResId: Int
    ) {
        if (appID.isEmpty()) return
        val webpageObj = WXWebpageObject()
        webpageObj.webpageUrl = url

        val msg = WXMediaMessage(webpageObj)
        msg.title = title
        msg.description = desc

        if (thumbResId != 0) {
            // Without a stored activity the whole share is abandoned, not just the thumbnail.
            val activity = mActivity ?: return
            // A vector or XML drawable decodes to no bitmap; the page is then sent without a
            // thumbnail.
            BitmapFactory.decodeResource(activity.resources, thumbResId)?.let { thumb ->
                val thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true)
                thumb.recycle()
                // The scaled thumbnail is recycled inside bmpToByteArray once it is encoded.
                msg.thumbData = bmpToByteArray(thumbBmp, true)
            }
        }

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = if (sceneType == 1)
            SendMessageToWX.Req.WXSceneSession
        else
            SendMessageToWX.Req.WXSceneTimeline
        wxApi?.sendReq(req)
    }

    /**
     * 微信登录
     */
    fun signIn() {
        // The result arrives later as a Bundle, which onAuthResponse turns into a map.
        val req = SendAuth.Req()
        req.state = "demoapp"
        req.scope = "snsapi_base,snsapi_userinfo"
        wxApi?.sendReq(req)
    }

    /**
     * 解析微信登录回调结果
     */
    fun onAuthResponse(bundle: Bundle?): Map<String, String> {
        val resp = SendAuth.Resp()
        resp.fromBundle(bundle)

        // The map always holds code and auth: cancel gives 2, any other error gives 1, and OK
        // gives 0 with WeChat's auth code; on every other result auth is empty.
        val map = HashMap<String, String>(2)
        LogUtil.print("wx auth code = ${resp.code}")
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            map.put("code", WXAuthCode.CANCEL.value.toString())
            map.put("auth", "")
        } else if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            map.put("code", WXAuthCode.FAILURE.value.toString())
            map.put("auth", "")
        } else {
            map.put("code", WXAuthCode.SUCCESS.value.toString())
            map.put("auth", resp.code)
        }
        return map
    }

    /**
     * 解析微信支付回调结果
     */
    fun onPayResponse(bundle: Bundle?): Map<String, String> {
        val resp = PayResp()
        resp.fromBundle(bundle)

        val map = HashMap<String, String>(3)
        LogUtil.print("wx pay code = ${resp.errCode}")
        // 0, -1 and -2 are the SDK's OK, generic error and user-cancel codes. They map to code 1,
        // 2 and 3, with success 1 only for OK; any unknown code is treated as failure.
        when (resp.errCode) {
            0 -> {
                LogUtil.print("wechat pay success")
                map.put("code", "1")
                // Only a successful payment fills receipt, using the response's returnKey.
                map.put("receipt", resp.returnKey)
                map.put("success", "1")
            }
            -1 -> {
                LogUtil.print("wechat pay failure")
                map.put("code", "2")
                map.put("receipt", "")
                map.put("success", "0")
            }
            -2 -> {
                LogUtil.print("wechat pay cancel")
                map.put("code", "3")
                map.put("receipt", "")
                map.put("success", "0")
            }
            else -> {
                LogUtil.print("wechat pay unknown code: " + resp.errCode)
                map.put("code", "2")
                map.put("receipt", "")
                map.put("success", "0")
            }
        }
        return map
    }

    // 解析url
    private fun decodeUrl(url: String?): String? {
        // Null or empty input gives null, as does a malformed escape, which is logged; every
        // caller treats null as a reason to stop.
        return if (url != null && url != "") {
            try {
                URLDecoder.decode(url, "UTF-8")
            } catch (ex: Exception) {
                LogUtil.printExceptionInfo(ex)
                null
            }
        } else null
    }

    // 将支付信息转为MAP
    private fun parseUrlParams(data: String, errStop: Boolean = false): Map<String, String>? {
        val dataMap = HashMap<String, String>()
        // Example: "a=1&b=x=y&c" gives a=1 and b=x=y, because only the first '=' splits; c is
        // skipped, or with errStop the whole result is null.
        val array = data.split("&")
        for (i in array.indices) {
            val index = array[i].indexOf("=")
            // index > 0 rejects pairs without '=' and pairs with an empty key such as "=v"; "k="
            // still passes and stores an empty value.
            if (index > 0 && index < array[i].length) {
                val key = array[i].substring(0, index)
                val value = array[i].substring(index + 1)
                LogUtil.print("key = $key value = $value")
                // A repeated key keeps its last value.
                dataMap[key] = value
            } else if (errStop) {
                LogUtil.print("orderinfo error  i <= 0")
                return null
            }
        }
        return dataMap
    }

    companion object {
        // 分享用的bitmap转换
        @JvmStatic
        fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
            val byteArrayOutputStream = ByteArrayOutputStream()
            // JPEG at quality 100 drops any alpha channel; the bytes are fully written before the
            // bitmap may be recycled.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
            if (needRecycle) {
                bmp.recycle()
            }
            val result: ByteArray = byteArrayOutputStream.toByteArray()
            try {
                byteArrayOutputStream.close()
            } catch (e: Exception) {
                LogUtil.printExceptionInfo(e)
            }
            return result
        }

        // 分享截屏压缩Bitmap
        @JvmStatic
        fun getRGB565Bitmap(imagePath: String): Bitmap? {
            val opts = BitmapFactory.Options().apply {
                inJustDecodeBounds = false
                inPurgeable = true
                inInputShareable = true
                // Example: a 1080x1920 capture decodes to 540x960, which at 2 bytes per pixel is
                // logged as 1012K.
                inSampleSize = 2
                inPreferredConfig = Bitmap.Config.RGB_565
            }
            // Returns null when the file cannot be decoded.
            return BitmapFactory.decodeFile(imagePath, opts)
        }

        // 分享时需要的内容
        private fun buildTransaction(type: String?): String {
            // The millisecond timestamp keeps transactions from calls in different milliseconds
            // apart.
            val timeStamp = System.currentTimeMillis()
            return if (type == null) timeStamp.toString() else type + timeStamp
        }
    }
}
