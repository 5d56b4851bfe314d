/*
 * Fetches the OAID from the MSA SDK through reflection, using a certificate step first.
 * loadJniLibs loads the msaoaidsec native library and sets isInit, and callFromReflect refuses to
 * run until that has happened. callFromReflect reads the certificate text from an asset named
 * after the package, calls InitCert until it succeeds once, then calls InitSdk with a dynamic
 * proxy. The proxy waits for the lowercase onSupport callback and reads getOAID from the supplier
 * in args[0]. Only a failed InitCert tells the listener, with an empty string; other failures are
 * only logged.
 */
package com.mobile.game.sdklib.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.mobile.game.sdklib.utils.SDKLogPrinter;
import com.bellebex.commonlib.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class OaidInit210Version implements IOaidInitListener {
    /**
     * %s is the package name, so the package com.example.game opens the asset
     * com.example.game.cert.pem.
     */
    private static final String DEFAULT_PEM_NAME = "%s.cert.pem";
    private boolean isInit = false;
    /**
     * Stays true once InitCert succeeds, so later calls skip it; while it is false, every call
     * tries InitCert again.
     */
    private boolean isCertInit = false;

    @Override
    public void loadJniLibs(Context context) {
        try {
            // The catch takes Throwable because a failed library load throws UnsatisfiedLinkError,
            // which is an Error and not an Exception.
            System.loadLibrary("msaoaidsec");
            isInit = true;
            SDKLogPrinter.print("OaidInit210Version------------ jni load success~~~~~");
        } catch (Throwable e) {
            SDKLogPrinter.print("OaidInit210Version------------ jni load failed~~~~~");
            LogUtil.printExceptionInfo(e);
        }
    }

    @Override
    public void callFromReflect(Context context, OaidHelper.OaidListener listener) {
        if (!isInit) {
            LogUtil.printExceptionInfo("xmb-sdk", "OaidInit210Version------------ ", new IllegalArgumentException("sdk not init!!!!!!!!"));
            return;
        }

        String pemText = loadPemFromAssetFile(context);
        // An empty result covers both a missing or unreadable asset and an empty file; in either
        // case the listener is not called.
        if (TextUtils.isEmpty(pemText)) {
            LogUtil.printExceptionInfo("xmb-sdk", "OaidInit210Version------------ ", new IllegalArgumentException("pem text is empty! please check assets file: msa.cert.pem"));
            return;
        }

        try {
            Class<?> mdidSdkHelperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            if(!isCertInit) {
                // 如果当次初始化 InitCert 失败，InitSdk 也无法成功，所以这里需要退出
                final Method initCertMethod = mdidSdkHelperClass.getMethod("InitCert", Context.class, String.class);
                try {
                    Object result = initCertMethod.invoke(null, context, pemText);
                    // A non-Boolean result leaves isCertInit false, so this call stops at the next
                    // check.
                    if(result instanceof Boolean){
                        isCertInit = (boolean) result;
                    }
                    // Unlike the other failure paths, this one tells the listener, passing an
                    // empty string as the OAID.
                    if(!isCertInit){
                        SDKLogPrinter.print("InitCert FAILED! Aborting InitSdk");
                        if (listener != null) {
                            listener.onOaidResult("");
                        }
                        return;
                    }
                } catch (Error error){
                    LogUtil.printExceptionInfo("xmb-sdk", "OaidInit210Version------------", error);
                }
            }
            Class<?> idListener = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Class<?> idSupplier = Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
            final Method getOaidMethod = idSupplier.getMethod("getOAID");
            InvocationHandler handler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // The supplier is taken from args[0] of a lowercase onSupport; every other
                    // proxied call is logged as an error and returns null.
                    if (TextUtils.equals(method.getName(), "onSupport") && args.length >= 1) {
                        Object supplier = args[0];
                        if (supplier == null) {
                            SDKLogPrinter.print("OaidInit210Version------------> idSupplier is null");
                            return null;
                        }
                        String oaidTemp = (String) getOaidMethod.invoke(supplier);
                        SDKLogPrinter.print("OaidInit210Version------------> oaid: " + oaidTemp);
                        if (listener != null) {
                            listener.onOaidResult(oaidTemp);
                        }
                    } else {
                        SDKLogPrinter.print("OaidInit210Version------------> onSupport method is error");
                    }
                    return null;
                }
            };

            Object listenerProxy = Proxy.newProxyInstance(OaidInit210Version.class.getClassLoader(), new Class<?>[]{idListener}, handler);
            // 开始采集 
            Method initSdk = mdidSdkHelperClass.getMethod("InitSdk", Context.class, boolean.class, idListener);
            initSdk.invoke(null, context, true, listenerProxy);
        } catch (Throwable e) {
            LogUtil.printExceptionInfo("xmb-sdk", "OaidInit210Version------------", e);
        }
    }

    /**
     * 从assets中读取证书
     */
    private String loadPemFromAssetFile(Context context) {
        try {
            // 获取 assets 目录下的证书文件
            String pemName = String.format(DEFAULT_PEM_NAME, context.getPackageName());
            SDKLogPrinter.print("OaidInit210Version------------ open pem:" + pemName);
            // Closing the reader in try-with-resources also closes this stream.
            InputStream is = context.getAssets().open(pemName);
            try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    // readLine strips line endings, so every line gets '\n' appended. Windows line
                    // breaks become '\n', and the text always ends with a newline.
                    sb.append(line).append('\n');
                }
                return sb.toString();
            }
        } catch (IOException e) {
            LogUtil.printExceptionInfo(e);
        }
        // Reached only after an IOException, for example when the asset is missing.
        return "";
    }
}
