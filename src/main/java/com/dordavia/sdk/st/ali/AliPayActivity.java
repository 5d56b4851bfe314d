/*
 * Runs Alipay payments and authorizations, and Alipay payments through the IpaynowPlugin, mostly
 * from static methods that share one activity and plugin handle set by init, which must run before
 * any of them. The blocking PayTask and AuthTask calls run on new worker threads and hand their
 * result maps to a static Handler. The Handler turns a pay result into a toast plus a success or
 * failure code sent to PyzSDK.onResult, and an auth result into a toast only. Results of the
 * IpaynowPlugin route go to a NowPayAliResultReceiver instead.
 */
package com.dordavia.sdk.st.ali;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.dordavia.sdk.PyzSDK;
import com.dordavia.sdk.SDKCode;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class AliPayActivity extends FragmentActivity {
	
	
    private static String TAG = AliPayActivity.class.getSimpleName();
    private static IpaynowPlugin paynowplugin;
    private static Activity mActivity;
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Only pay posts SDK_PAY_FLAG, so msg.obj here is the map returned by payV2.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    
                    Log.d(TAG, "java pay status = " + resultStatus + " info = " + resultInfo);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                        
                        PyzSDK.getInstance().onResult(SDKCode.CODE_PAY_SUCCESS, "alipay success");
                    } else {
                        Toast.makeText(mActivity, "支付失败" + " = " + resultStatus, Toast.LENGTH_SHORT).show();
                        PyzSDK.getInstance().onResult(SDKCode.CODE_PAY_FAIL, "alipay failure");
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                	// Only auth posts SDK_AUTH_FLAG. Unlike a pay result, this outcome is shown to
                	// the user but not reported to PyzSDK.
                	@SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(mActivity,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(mActivity,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
	
    /**
     * Stores the activity used by the static methods here for PayTask, AuthTask, toasts and
     * runOnUiThread.
     */
    public static void init(Activity act) {
    	mActivity = act;
    	paynowplugin = IpaynowPlugin.getInstance().init(mActivity);
    }
    /**
     * 支付宝支付业务
     *
     */
    public static void pay(final String info) {
    	Log.d(TAG, "java pay = " + info);
    	// If decoding throws, the exception is only logged: no thread starts and nothing is
    	// reported to PyzSDK.
    	try {
    		final String orderInfo = URLDecoder.decode(info, "UTF-8");
        	// payV2 blocks until Alipay returns, which is why it runs on its own thread, and its
        	// result reaches mHandler as SDK_PAY_FLAG.
        	Runnable payRunnable = new Runnable() {
        		
        		@Override
        		public void run() {
        			PayTask alipay = new PayTask(mActivity);
        			Map<String, String> result = alipay.payV2(orderInfo, true);
        			Message msg = new Message();
        			msg.what = SDK_PAY_FLAG;
        			msg.obj = result;
        			mHandler.sendMessage(msg);
        		}
        	};
        	Thread payThread = new Thread(payRunnable);
        	payThread.start();
    	} catch(Exception e) {
    		Log.d(TAG, e.toString());
    	}
        
    }
    
    /**
     * Works like SDKMain.nowWapPay but installs a new NowPayAliResultReceiver before each pay, so
     * the result goes there rather than to SDKMain's receiver.
     */
    public static void payWithNow(final String orderUrl) {
    	mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(orderUrl != null && !orderUrl.equals("")){
					
					String url;
					try {
						url = URLDecoder.decode(orderUrl, "UTF-8");
					} catch (Exception e) {
						Log.d(TAG, e.toString());
						return;
					}
					
					if (url != null && !url.equals("")) {
						Log.d(TAG, "order info = " + url);
						paynowplugin.setCallResultReceiver(new NowPayAliResultReceiver());
						paynowplugin.pay(url); 
					}
				}
				
			}
		});
    }

    /**
     * 支付宝账户授权业务
     *
     */
    public static void auth(final String authInfo) {
        // 构造AuthTask 对象
        // 调用授权接口，获取授权结果
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // authV2 blocks like payV2, so each call gets a new thread, which posts
                // SDK_AUTH_FLAG to mHandler.
                AuthTask authTask = new AuthTask(mActivity);
                Map<String, String> result = authTask.authV2(authInfo, true);
                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * 获取支付宝 SDK 版本号
     *
     */
    public void getSDKVersion() {
        // Unlike the static methods, this needs a live AliPayActivity instance, since it passes
        // this as the PayTask activity and toast context.
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }
    

    private static String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }
}
