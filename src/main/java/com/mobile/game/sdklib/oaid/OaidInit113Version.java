/*
 * Fetches the device OAID through reflection against the com.bun MSA SDK classes, so this code has
 * no compile-time dependency on them. loadJniLibs must run first: it calls JLibrary.InitEntry and
 * sets isInit, and callFromReflect refuses to run without it. callFromReflect builds a dynamic
 * proxy for IIdentifierListener and passes it to MdidSdkHelper.InitSdk. When the SDK calls
 * OnSupport on the proxy, the proxy reads getOAID from the supplier and hands the value to the
 * caller's listener.
 */
package com.mobile.game.sdklib.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.mobile.game.sdklib.utils.SDKLogPrinter;
import com.bellebex.commonlib.utils.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class OaidInit113Version implements IOaidInitListener {
    /**
     * Set only by a successful loadJniLibs.
     */
    private boolean isInit = false;

    @Override
    public void loadJniLibs(Context context) {
        try {
            Class<?> clazz = Class.forName("com.bun.miitmdid.core.JLibrary");
            Method methodInitEntry = clazz.getMethod("InitEntry", Context.class);
            methodInitEntry.invoke(null, context);
            isInit = true;
            SDKLogPrinter.print("OaidInit13Version------------ jni load success~~~~~");
        } catch (Exception e) {
            SDKLogPrinter.print("OaidInit13Version------------ jni load failed~~~~~");
            LogUtil.printExceptionInfo(e);
        }
    }

    @Override
    public void callFromReflect(Context context, OaidHelper.OaidListener listener) {
        // Logs and returns without calling the listener, so the caller gets no OAID result at all.
        if (!isInit) {
            LogUtil.printExceptionInfo("xmb-sdk", "OaidInit13Version------------ ", new IllegalArgumentException("sdk not init!!!!!!!!"));
            return;
        }
        SDKLogPrinter.print("OaidInit------------ ");
        try {
            Class<?> idListener = Class.forName("com.bun.supplier.IIdentifierListener");
            Class<?> idSupplier = Class.forName("com.bun.supplier.IdSupplier");
            final Method getOaidMethod = idSupplier.getMethod("getOAID");
            InvocationHandler handler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // Only OnSupport calls with at least two args are handled, and the supplier
                    // sits at index 1; every other proxied call returns null.
                    if (TextUtils.equals(method.getName(), "OnSupport")) {
                        if (args.length >= 2) {
                            Object supplier = args[1];
                            if (supplier == null) {
                                SDKLogPrinter.print("OaidInit13Version------------> idSupplier is null");
                                return null;
                            }
                            // The OAID is passed on exactly as returned, including null.
                            String oaidTemp = (String) getOaidMethod.invoke(supplier);
                            SDKLogPrinter.print("OaidInit13Version------------" + oaidTemp);
                            if (listener != null) {
                                listener.onOaidResult(oaidTemp);
                            }
                        }
                    }
                    return null;
                }
            };

            Object listenerProxy = Proxy.newProxyInstance(OaidInit113Version.class.getClassLoader(), new Class<?>[]{idListener}, handler);
            Method initSdk = Class.forName("com.bun.miitmdid.core.MdidSdkHelper").getMethod("InitSdk", Context.class, boolean.class, idListener);
            // If any reflective step throws, the error is logged below and the listener is never
            // called.
            initSdk.invoke(null, context, true, listenerProxy);
        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
        }
    }
}
