/*
 * Routes a payment request to one of several payment channels, picked by a numeric channel id, and
 * hands the decoded order payload to the matching third-party SDK. One shared instance holds the
 * activity, the WeChat API handle, the IpaynowPlugin handle and a result receiver, all set by
 * initSDK, so initSDK must run before pay. Each channel URL-decodes the payload first. Some then
 * split it into key=value pairs, some pass it whole to an SDK, and the tengtren channel reads it
 * as JSON. Several channels post their work to the activity's UI thread, while wechatPay and
 * miniProgramPay run on the caller's thread.
 */
package com.dordavia.sdk.st;

import android.app.Activity;
import android.util.Log;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.dordavia.sdk.PayParam;
import com.dordavia.sdk.PyzSDK;
import com.dordavia.sdk.SDKCode;
import com.dordavia.sdk.SDKConfigData;
import com.dordavia.sdk.st.ali.AliPayActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tengtren.api.PayApi;
import com.tengtren.api.dto.ReqParams;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SDKMain {
	
	private static String TAG = "PyzSDK"; 
	private static SDKMain instance;
	private Activity activity;
	private String WechatAPPID;
	private IWXAPI wxApi;
	private IpaynowPlugin paynowplugin;
	/**
	 * Replaced by a fresh instance on each initSDK. That instance is registered with PayApi there
	 * and with the IpaynowPlugin in nowWapPay, so results from both routes reach it.
	 */
	private SDKActivity receiver = new SDKActivity();
	private SDKMain() {
	}
	
	/**
	 * Created on first call, and every later call returns the same object, which keeps the state
	 * set by initSDK.
	 */
	public static SDKMain getInstance() {
		if (instance == null) {
			instance = new SDKMain();
		}
		return instance;
	}
	
	/**
	 * Only WechatAPPID is read from the config, and a missing key leaves it null.
	 */
	private void parseSDKParams(SDKConfigData args) {
		this.WechatAPPID = args.getString("WechatAPPID");
	}
	
	public void initSDK(Activity activity, SDKConfigData args) {
		this.parseSDKParams(args);
		this.initSDK(activity);
	}
	/**
	 * Uses whatever WechatAPPID was last parsed, or null if initSDK was never called with config
	 * data. The activity stored here is the one later used for UI-thread work and the mini-program
	 * API.
	 */
	public void initSDK(Activity activity) {
		
		receiver = new SDKActivity();
		this.activity = activity;
		paynowplugin = IpaynowPlugin.getInstance().init(this.activity);
        wxApi = WXAPIFactory.createWXAPI(this.activity, WechatAPPID, true);
        wxApi.registerApp(WechatAPPID);

        AliPayActivity.init(this.activity);

        PayApi.getInstance().setPayResultListener(receiver);// 设置支付回调接口
	}
	
	
	

	/**
	 * productId carries the channel number rather than a product, and productName carries the
	 * URL-encoded order payload. A non-numeric productId throws NumberFormatException, and an id
	 * that matches no channel does nothing.
	 */
	public void pay(Activity activity, final PayParam param) {
		String data = param.productId;
		String productName = param.productName;
		int channelId = Integer.parseInt(data);
		if (channelId == PayPlatformType.WECHAT.value()) {
			Log.d("pay", "wx pay");
			wechatPay(productName);
		} else if (channelId == PayPlatformType.ALIPAY.value()) {
			Log.d("pay", "ali pay");
			AliPayActivity.pay(productName);
		} else if (channelId == PayPlatformType.WECHAT_MINI_WFT.value()){
			Log.d("pay", "wx wft mini program pay");
			wftMiniProgramPay(productName);
		} else if (channelId == PayPlatformType.WECHAT_NOW_PAY_WAP.value()) {
			Log.d("pay", "wx now pay wap");
			nowWapPay(productName);
		} else if (channelId == PayPlatformType.WECHAT_MINI_PROGRAM.value()) {
			Log.d("pay", "wx native pay");
			miniProgramPay(productName);
		} else if (channelId == PayPlatformType.ALIPAY_NOW_PAY.value()){
			Log.d("pay", "ali now pay");
			AliPayActivity.payWithNow(productName);
		} else if (channelId == PayPlatformType.WECHAT_TENGTREN_PAY.value()) {
			Log.d("pay", "wx tengtren pay");
			tcWapPay(productName, "WX");
		} else if(channelId == PayPlatformType.ALIPAY_TENGTREN_PAY.value()) {
			Log.d("pay", "ali tengtren pay");
			tcWapPay(productName, "ALI");
		}
	}

	/**
	 * Runs on the UI thread and decodes the payload, then splits it on & and splits each pair at
	 * its first =. A pair with no = or with = first, such as "=x", stops the method at once.
	 */
	public void wftMiniProgramPay(final String orderUrl) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (orderUrl != null && !orderUrl.equals("")) {

					String url;
					try {
						url = URLDecoder.decode(orderUrl, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

					if (url != null && !url.equals("")) {
						Log.d(TAG,"orderinfo = "+ url);

						String[] keyvalue = url.split("&");
						Map<String, String> mapParams = new HashMap<String, String>();
						for (String str : keyvalue) {
							int i = str.indexOf("=");
							if (i <= 0 || i >= str.length()) {
								Log.d(TAG,"orderinfo error  i <= 0");
								return;
							}
							String key = str.substring(0, i);
							String value = str.substring(i + 1, str.length());
							mapParams.put(key, value);
							Log.d(TAG,"key = " + key + " value = "+ value);
						}

						String orderid = mapParams.get("token_id");

						String appid = mapParams.get("appid");

						String mini_programid = mapParams.get("mini_programid");



					}

				}

			}

		});

	}

    /**
     * Passes the whole decoded string to the IpaynowPlugin, after pointing its result callback at
     * the shared receiver so the result is delivered there.
     */
    public void nowWapPay(final String orderUrl) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(orderUrl != null && !orderUrl.equals("")){
					String url;
					try {
						url = URLDecoder.decode(orderUrl, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

					if (url != null && !url.equals("")) {
						Log.d(TAG, "orderinfo = " + url);
						paynowplugin.setCallResultReceiver(receiver);
						paynowplugin.pay(url);
					}
				}
			}
		});
	}

	// 微信支付
	public void wechatPay(final String orderUrl){

		// Runs on the caller's thread. The WeChat PayReq fields are filled from the decoded
		// key=value pairs, and a name absent from the payload leaves that field null.
		if(orderUrl != null && !orderUrl.equals("")){

		String url;
			try {
				url = URLDecoder.decode(orderUrl, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			if (url != null && !url.equals("")) {

				PayReq request = new PayReq();
				Map<String, String> mapParams = new HashMap<String, String>();
				String[] keyvalue = url.split("&");
				for (String str : keyvalue) {
					int i = str.indexOf("=");
					// Pairs with no =, an empty key or an empty value are skipped rather than
					// stopping the parse. Splitting at the first = keeps any later = in the value:
					// "package=Sign=WXPay" gives key package and value Sign=WXPay.
					if (i <= 0 || i >= str.length() - 1) {
						continue;
					}
					String key = str.substring(0, i);
					String value = str.substring(i + 1, str.length());

					Log.d(TAG,"key = " + key + " value = "+ value);
					mapParams.put(key,value);
				}

				request.appId = mapParams.get("appid");
				request.partnerId = mapParams.get("partnerid");
				request.packageValue = mapParams.get("package");
				request.timeStamp = mapParams.get("timestamp");
				request.prepayId = mapParams.get("prepayid");
				request.nonceStr = mapParams.get("noncestr");
				request.sign = mapParams.get("sign");
				if (wxApi == null) {
					return;
				}
				// The app id from the order payload is registered before sending, so it can differ
				// from the WechatAPPID used at init.
				wxApi.registerApp(request.appId);
				wxApi.sendReq(request);
			}

		}
	}

	/**
	 * Returns an empty string when decoding fails or gives null, so callers only need to test for
	 * empty.
	 */
	private String urlDecodeString(String urlstr) {
		String url;
		try {
			url = URLDecoder.decode(urlstr, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			url = "";
		}
		if (url == null) {
			url = "";
		}

		return url;
	}
	/**
	 * Builds a WeChat mini-program launch request from the decoded pairs. mini_programid names the
	 * program, and orderid and rechargeamount go into the page path: orderid=A1 and
	 * rechargeamount=6 give pages/pay/index?orderid=A1&rechargeamount=6.
	 */
	public void miniProgramPay(String urlstr) {
		String url = urlDecodeString(urlstr);
		if (url.equals("")) {
			return;
		}
		Map<String, String> mapParams = new HashMap<String,String>();
		String[] keyvalue = url.split("&");
		for (String str : keyvalue) {
			int i = str.indexOf("=");
			if (i <= 0 || i >= str.length() - 1) {
				continue;
			}
			String key = str.substring(0, i);
			String value = str.substring(i + 1);
			mapParams.put(key, value);

		}

		String appid = mapParams.get("appid");
		// A separate API handle is made for the app id in the payload rather than reusing wxApi.
		IWXAPI api = WXAPIFactory.createWXAPI(this.activity, appid);

		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = mapParams.get("mini_programid");
		req.path = "pages/pay/index?orderid=" + mapParams.get("orderid")
				+ "&rechargeamount=" + mapParams.get("rechargeamount");
		req.miniprogramType = 0;
		api.sendReq(req);

	}

	/**
	 * payChannel is WX or ALI, as chosen in pay, and is copied into the request together with the
	 * JSON fields.
	 */
	public void tcWapPay(final String orderUrl, final String payChannel) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (orderUrl != null && !orderUrl.equals("")) {

					String url;
					try {
						url = URLDecoder.decode(orderUrl, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

					try {
						// This channel's payload is a JSON object, not key=value pairs. If it is
						// not, or order_no, pay_data or resp_pay_type is missing, nothing is sent
						// to PayApi and the pay fails.
						JSONObject json = new JSONObject(url);
						String outTraderNo = json.getString("order_no");
						String payInfo = json.getString("pay_data");
						String payType = json.getString("resp_pay_type");
						ReqParams reqParams = new ReqParams();
						reqParams.payData = payInfo;
						reqParams.payType = payType;// 支付方式
						reqParams.orderNo = outTraderNo;
						reqParams.payChannel = payChannel;// 支付渠道
						PayApi.getInstance().toPay(reqParams);
						Log.i("tengtren", "调用tengtren");
					} catch (Exception e) {
						e.printStackTrace();
						PyzSDK.getInstance().onResult(SDKCode.CODE_PAY_FAIL, "tengtren " + e.getMessage());
					}
				} else {
					Log.d(TAG, "支付异常：orderinfo是空的 ");
				}
			}

		});
	}
}
