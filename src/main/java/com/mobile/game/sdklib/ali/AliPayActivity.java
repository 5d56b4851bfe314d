/*
 * Static wrappers start payment and authorization calls and report the results. pay and auth run
 * the blocking PayTask and AuthTask calls on a new thread and send the result map to a static
 * Handler. The Handler shows a toast and, for payments only, posts a PayEvent on the EventBus.
 * payWithNow instead sends the decoded order to IpaynowPlugin on the UI thread, and the result
 * goes to NowPayAliResultReceiver. init must be called with a live activity before any of these,
 * because each one uses the stored activity.
 */
package com.mobile.game.sdklib.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.mobile.game.sdklib.event.PayEvent;
import com.mobile.game.sdklib.utils.SDKLogPrinter;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class AliPayActivity extends FragmentActivity {
    /**
     * Shared by every static call and by the Handler's toasts. It stays null until init is called.
     */
    private static Activity mActivity = null;

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * A Handler built with no Looper argument is bound to the looper of the thread that
     * initializes this class. That thread must have a looper, normally the main thread.
     */
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    SDKLogPrinter.print("java pay status = " + resultStatus + " info = " + resultInfo);
                    // 判断resultStatus 为"9000"则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                        // The first PayEvent argument is the same value in both branches, so
                        // subscribers see the same payment channel for success and failure.
                        EventBus.getDefault().post(new PayEvent(1, true, "alipay success"));
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        Toast.makeText(mActivity, "支付失败 = " + resultStatus, Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new PayEvent(1, false, "alipay failure"));
                    }
                    break;
                // The auth result only produces a toast; no event is posted, so other code does
                // not learn the outcome.
                case SDK_AUTH_FLAG:
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String authStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(authStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(mActivity, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(mActivity, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                default:
                    break;
            }
        }
    };

    public static void init(Activity activity) {
        mActivity = activity;
    }

    /**
     * 支付
     */
    public static void pay(String info) {
        SDKLogPrinter.print("java pay = " + info);
        try {
            final String orderInfo = URLDecoder.decode(info, "UTF-8");

            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayTask alipay = new PayTask(mActivity);
                    // payV2 blocks until the payment flow ends, which is why it runs off the UI
                    // thread. Its result reaches the Handler as SDK_PAY_FLAG.
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            // 在子线程中调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Exception e) {
            SDKLogPrinter.print(e.toString());
        }
    }

    /**
     * 通过 IpaynowPlugin 支付
     */
    public static void payWithNow(String info)
    {
        // Runs on the UI thread, so mActivity is read when this method is called and must already
        // be set.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Empty or null input, or input that decodes to an empty string, returns without
                // calling the plugin or reporting any result.
                if (info == null || info.equals("")) {
                    return;
                }

                final String orderInfo;
                try {
                    orderInfo = URLDecoder.decode(info, "UTF-8");
                } catch (Exception e) {
                    SDKLogPrinter.print(e.toString());
                    return;
                }

                if(orderInfo == null || orderInfo.equals(""))
                {
                    return;
                }

                SDKLogPrinter.print("order info = " + orderInfo);
                // The receiver is set before pay so the plugin's result has somewhere to go.
                IpaynowPlugin.getInstance().setCallResultReceiver(new NowPayAliResultReceiver());
                IpaynowPlugin.getInstance().pay(orderInfo);
            }
        });


    }

    /**
     * 授权
     */
    public static void auth(String info) {
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                AuthTask authTask = new AuthTask(mActivity);
                // Unlike pay, the auth string is passed on without URL decoding.
                Map<String, String> result = authTask.authV2(info, true);
                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * get the sdk version. 获取SDK版本号
     */
    public void getSDKVersion() {
        // Uses this activity instance rather than mActivity, so it only works on a started
        // AliPayActivity.
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a 15-character key from a 10-digit MMddHHmmss stamp and the text of a random int,
     * which may be negative. For example, "0314153045" plus "1234567890" gives "031415304512345",
     * and with "-98765432" it gives "0314153045-9876".
     */
    private static String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

}
