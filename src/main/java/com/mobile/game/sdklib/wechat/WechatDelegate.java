/*
 * Wraps the WeChat OpenSDK for login, payment and sharing, and also hands orders to the
 * IpaynowPlugin payment plugin. init must run first: it stores the Activity and the shared appId,
 * creates the IWXAPI, and creates the plugin that the other methods use. Payment methods take a
 * URL-encoded query string, decode it, split it into key/value pairs and fill an SDK request from
 * the named keys. Share methods build a message, with a JPEG thumbnail for images and web pages,
 * and send it to chat or timeline. onAuthResponse and onPayResponse turn response Bundles into
 * string maps that WechatReceiver reads.
 */
package com.mobile.game.sdklib.wechat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.mobile.game.sdklib.utils.SDKLogPrinter;
import com.bellebex.commonlib.utils.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class WechatDelegate {

    /**
     * Static, so it is shared by every instance; init stores it and turns null into "". The share
     * methods return early while it is empty, so they do nothing before init has run.
     */
    public static String appId = "";
    /**
     * Created in init and attached to the plugin in nowWapPay before each payment.
     */
    private IPayNowPayResult iPayNowPayResult;
    private IpaynowPlugin payNowPlugin;

    /**
     * Stays null if init was never called or createWXAPI threw; pay and isWXAppInstalled check for
     * null before using it.
     */
    private IWXAPI wxApi;

    private Activity mActivity;

    /**
     * Width and height in pixels of the square thumbnails made for image and web page shares.
     */
    private final int THUMB_SIZE = 100;

    private final int IMAGE_SIZE = 32 * 1024;

    public WechatDelegate() {
    }

    /**
     * If any step in the try block throws, the steps after it are skipped; for example, if
     * registerApp throws, payNowPlugin stays null. The failure is only logged.
     */
    public void init(Activity context, String id) {
        mActivity = context;
        appId = id;
        if (appId == null) appId = "";
        iPayNowPayResult = new IPayNowPayResult();
        SDKLogPrinter.print("wx appId = " + appId);
        try {
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
            wxApi.registerApp(appId);
            payNowPlugin = IpaynowPlugin.getInstance().init(context);

        } catch (Exception e) {
            SDKLogPrinter.print("init wx failure:" + e.toString());
        }
    }

    /**
     * Returns false when wxApi was never created.
     */
    public boolean isWXAppInstalled() {
        boolean isInstalled = false;
        if (wxApi != null) {
            isInstalled = wxApi.isWXAppInstalled();
        }
        return isInstalled;
    }

    /**
     * Lines up a WeChat payment. orderInfo is decoded once and split on '&'. Pieces with no '=' or
     * with an empty key are dropped, and a later duplicate key overwrites an earlier one. For
     * example, "appid=a&sign=" gives appid "a" and sign "".
     */
    public void pay(final String orderInfo) {
        if (orderInfo == null || orderInfo.equals("")) return;
        String urlDecodeStr = "";
        try {
            urlDecodeStr = URLDecoder.decode(orderInfo, "UTF-8");
        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
            return;
        }
        if (urlDecodeStr == null || urlDecodeStr.equals("")) return;

        SDKLogPrinter.print("wechatPay data = " + urlDecodeStr);
        PayReq request = new PayReq();
        Map<String, String> payMap = new HashMap<String, String>();
        String[] split = urlDecodeStr.split("&");
        for (String value : split) {
            if (value.isEmpty()) {
                continue;
            }
            int i = value.indexOf("=");
            if (i != -1) {
                String key = value.substring(0, i);
                if (key.isEmpty()) {
                    continue;
                }

                String v = "";
                // 判断size，避免key=&这种格式，substring方法越界异常
                if (i < value.length() - 1) {
                    v = value.substring(i + 1);
                }
                payMap.put(key, v);
            }
        }
        // Keys are matched case-sensitively in lower case; any key missing from the order leaves
        // its PayReq field null.
        request.appId = payMap.get("appid");
        request.partnerId = payMap.get("partnerid");
        request.packageValue = payMap.get("package");
        request.timeStamp = payMap.get("timestamp");
        request.prepayId = payMap.get("prepayid");
        request.nonceStr = payMap.get("noncestr");
        request.sign = payMap.get("sign");

        if (wxApi != null) {
            // Registers again with the appid from the order, not the one given to init, before the
            // request is sent.
            wxApi.registerApp(request.appId);
            wxApi.sendReq(request);
        }
    }

    /**
     * Returns "" rather than null when decoding fails, so callers need only one empty check.
     */
    private String urlDecodeString(String paramStr) {
        String result = "";
        try {
            result = URLDecoder.decode(paramStr, "UTF-8");
        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
        }
        if (result == null) result = "";
        return result;
    }

    /**
     * Launches the release build of a mini program to pay. It uses a new IWXAPI created for the
     * order's appid and the given Activity rather than wxApi. With orderid=7&rechargeamount=6, the
     * path becomes "pages/pay/index?orderid=7&rechargeamount=6". A missing key is concatenated as
     * the text "null".
     */
    public void miniProgramPay(String orderInfo, Activity activity) {
        String decodedOrder = urlDecodeString(orderInfo);
        if (decodedOrder.equals("")) return;

        Map<String, String> payMap = new HashMap<>();
        String[] params = decodedOrder.split("&");
        for (String value : params) {
            int i = value.indexOf("=");
            // Skips pieces with no '=' and pieces with an empty key such as "=x"; "k=" stores an
            // empty value.
            if (i <= 0 || i >= value.length()) {
                continue;
            }

            String key = value.substring(0, i);
            String v = value.substring(i + 1);
            payMap.put(key, v);
        }

        IWXAPI api = WXAPIFactory.createWXAPI(activity, payMap.get("appid"));
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = payMap.get("mini_programid");
        req.path = "pages/pay/index?orderid="+payMap.get("orderid")+
                "&rechargeamount=" + payMap.get("rechargeamount");
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);

    }

    /**
     * Runs on the UI thread. The whole decoded order string goes to the plugin unparsed, and the
     * result comes back through iPayNowPayResult. It needs init to have created payNowPlugin.
     */
    public void nowWapPay(final String orderInfo, final Activity activity) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (orderInfo == null || orderInfo.equals("")) return;

                String orderinfo = "";
                try {
                    orderinfo = java.net.URLDecoder.decode(orderInfo, "UTF-8");
                } catch (Exception e) {
                    LogUtil.printExceptionInfo(e);
                    return;
                }

                if (orderinfo == null || orderinfo.equals("")) return;
                SDKLogPrinter.print("orderinfo = " + orderinfo);
                payNowPlugin.setCallResultReceiver(iPayNowPayResult);
                payNowPlugin.pay(orderinfo);
            }
        });
    }

    /**
     * Scene 1 sends to a chat session and scene 2 to the timeline. Any other value leaves
     * req.scene unset.
     */
    public void shareText(int scene, String text) {
        if (appId == null || appId.isEmpty()) return;
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the shared text followed by the current millisecond count.
        req.transaction = buildTransaction(text);
        req.message = msg;

        if (scene == 1)
            req.scene = SendMessageToWX.Req.WXSceneSession;
        else if (scene == 2) req.scene = SendMessageToWX.Req.WXSceneTimeline;

        wxApi.sendReq(req);
    }

    /**
     * Shares an image file. It is decoded at half size in RGB_565, and a 100x100 thumbnail is made
     * from it. The image object is built before the decoded bitmap is recycled, and bmpToByteArray
     * recycles the thumbnail after compressing it.
     */
    public void shareCapture(int scene, String path) {
        if (appId == null || appId.isEmpty()) return;

        SDKLogPrinter.print("path = " + path);
        Bitmap bitmap = getRGB565Bitmap(path);
        // A file that cannot be decoded is not shared.
        if (bitmap == null) return;
        // Reports in-memory pixel bytes, not the file size.
        SDKLogPrinter.print("after compress = " + (bitmap.getByteCount() / 1024) + "K");

        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        bitmap.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);
        SDKLogPrinter.print("thumbBmp data = " + (msg.thumbData.length / 1024) + "K");

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        if (scene == 1)
            req.scene = SendMessageToWX.Req.WXSceneSession;
        else if (scene == 2) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // The result only shows whether the request was handed to WeChat; it is logged and not
        // returned.
        boolean result = wxApi.sendReq(req);
        if (result)
            SDKLogPrinter.print("share capture success");
        else
            SDKLogPrinter.print("share capture false");
    }

    /**
     * The thumbnail comes from a drawable resource, which is decoded through mActivity, so init
     * must have run.
     */
    public void shareWebpage(int scene, String url, String title, String des, int drawableId) {
        if (appId == null || appId.isEmpty()) return;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = des;
        // A drawableId of 0, or one that is no bitmap (a vector or XML drawable), sends no thumbnail.
        Bitmap bmp = drawableId != 0 ? BitmapFactory.decodeResource(mActivity.getResources(), drawableId) : null;
        if (bmp != null) {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            bmp.recycle();
            msg.thumbData = bmpToByteArray(thumbBmp, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        if (scene == 1)
            req.scene = SendMessageToWX.Req.WXSceneSession;
        else if (scene == 2) req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * Compresses to JPEG at quality 100 into memory. Recycling after compress is possible because
     * the bytes are already in the stream. Closing a ByteArrayOutputStream has no effect.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
        }

        return result;
    }

    /**
     * inSampleSize 2 halves both width and height, and RGB_565 uses 2 bytes per pixel. A 1080x1920
     * file becomes 540x960, which is 540*960*2 = 1,036,800 bytes, about 1012K. Returns null when
     * the file cannot be decoded.
     */
    public static Bitmap getRGB565Bitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = 2;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Gives, for example, "img" followed by the millisecond count; two calls with the same type in
     * the same millisecond give the same id.
     */
    private static String buildTransaction(final String type) {
        if (type == null)
            return String.valueOf(System.currentTimeMillis());
        return type + System.currentTimeMillis();
    }

    /**
     * Requests an authorization code with the base and userinfo scopes. The answer arrives later
     * as a Bundle, which onAuthResponse reads.
     */
    public void signIn() {
        SendAuth.Req req = new SendAuth.Req();
        req.state = "bellebex";
        req.scope = "snsapi_base,snsapi_userinfo";
        wxApi.sendReq(req);
    }

    /**
     * The map always has both keys. "code" holds the matching WXAuthCode value as text, and "auth"
     * holds resp.code only on ERR_OK; otherwise it is "".
     */
    public Map<String, String> onAuthResponse(Bundle bundle) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.fromBundle(bundle);
        Map<String, String> dataMap = new HashMap<>(2);
        SDKLogPrinter.print("wx auth errCode = " + resp.errCode);

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                dataMap.put("code", String.valueOf(WXAuthCode.CANCEL.value()));
                dataMap.put("auth", "");
                break;
            case BaseResp.ErrCode.ERR_OK:
                dataMap.put("code", String.valueOf(WXAuthCode.SUCCESS.value()));
                dataMap.put("auth", resp.code);
                break;
            default:
                dataMap.put("code", String.valueOf(WXAuthCode.FAILURE.value()));
                dataMap.put("auth", "");
                break;
        }

        return dataMap;
    }

    /**
     * ERR_OK maps to code "1" with returnKey as the receipt, cancel maps to "3", and ERR_COMM maps
     * to "2", as does any other errCode.
     */
    public Map<String, String> onPayResponse(Bundle bundle) {
        PayResp resp = new PayResp();
        resp.fromBundle(bundle);
        // The map always holds all three keys, and "success" is "1" only on ERR_OK.
        Map<String, String> dataMap = new HashMap<>(3);
        SDKLogPrinter.print("wx pay code = " + resp.errCode);

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                SDKLogPrinter.print("wechat pay success");
                dataMap.put("code", "1");
                dataMap.put("receipt", resp.returnKey);
                dataMap.put("success", "1");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                SDKLogPrinter.print("wechat pay cancel");
                dataMap.put("code", "3");
                dataMap.put("receipt", "");
                dataMap.put("success", "0");
                break;
            case BaseResp.ErrCode.ERR_COMM:
            default:
                SDKLogPrinter.print("wechat pay failure");
                dataMap.put("code", "2");
                dataMap.put("receipt", "");
                dataMap.put("success", "0");
                break;
        }
        return dataMap;
    }

    /**
     * Parses the decoded order on the UI thread. Unlike pay, the first piece with no '=' or an
     * empty key ends the whole call after logging; for example, "a=1&b" stops at "b".
     */
    public void wftPay(final String orderInfo, final Activity activity) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (orderInfo == null || orderInfo.equals("")) return;

                String orderinfo = "";
                try {
                    orderinfo = java.net.URLDecoder.decode(orderInfo, "UTF-8");
                } catch (Exception e) {
                    LogUtil.printExceptionInfo(e);
                    return;
                }

                if (orderinfo == null || orderinfo.isEmpty()) return;
                SDKLogPrinter.print("orderinfo = " + orderinfo);
                Map<String, String> params = new HashMap<>();
                String[] pieces = orderinfo.split("&");
                for (String piece : pieces) {
                    int i = piece.indexOf("=");
                    if (i <= 0 || i >= piece.length()) {
                        SDKLogPrinter.print("orderinfo error  i <= 0");
                        return;
                    }
                    String key = piece.substring(0, i);
                    String value = piece.substring(i + 1, piece.length());
                    SDKLogPrinter.print("key = " + key + " value = " + value);
                    params.put(key, value);
                }

                String tokenId = params.get("token_id");
            }
        });
    }

    /**
     * Decodes and parses the order the same way as wftPay, stopping at the first malformed piece,
     * and then reads token_id, appid and mini_programid from it.
     */
    public void wftMiniProgramPay(final String orderInfo, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (orderInfo == null || orderInfo.equals("")) return;

                String orderinfo = "";
                try {
                    orderinfo = java.net.URLDecoder.decode(orderInfo, "UTF-8");
                } catch (Exception e) {
                    LogUtil.printExceptionInfo(e);
                    return;
                }


                if (orderinfo == null || orderinfo.equals("")) return;
                SDKLogPrinter.print("orderinfo = " + orderinfo);
                Map<String, String> params = new HashMap<>();
                String[] pieces = orderinfo.split("&");
                for (String piece : pieces) {
                    int i = piece.indexOf("=");
                    if (i <= 0 || i >= piece.length()) {
                        SDKLogPrinter.print("orderinfo error  i <= 0");
                        return;
                    }
                    String key = piece.substring(0, i);
                    String value = piece.substring(i + 1, piece.length());
                    params.put(key, value);
                    SDKLogPrinter.print("key = " + key + " value = " + value);
                }
                String tokenId = params.get("token_id");
                String appid = params.get("appid");
                String mini_programid = params.get("mini_programid");
            }
        });
    }

}
