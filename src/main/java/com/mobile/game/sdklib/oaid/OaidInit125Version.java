/*
 * Fetches the OAID through reflection for the MSA SDK layout whose listener types live in
 * com.bun.miitmdid.interfaces. No native setup is needed, so loadJniLibs is empty and
 * callFromReflect runs without an init check. A dynamic proxy for IIdentifierListener is handed to
 * MdidSdkHelper.InitSdk; when the SDK calls OnSupport on it, the OAID is read from the supplier
 * and passed to the listener.
 */
package com.mobile.game.sdklib.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.mobile.game.sdklib.utils.SDKLogPrinter;
import com.bellebex.commonlib.utils.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class OaidInit125Version implements IOaidInitListener {
    @Override
    public void loadJniLibs(Context context) {
        // nothing to do
    }

    @Override
    public void callFromReflect(Context context, OaidHelper.OaidListener listener) {
        try {
            Class<?> idListener = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Class<?> idSupplier = Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
            final Method getOaidMethod = idSupplier.getMethod("getOAID");
            InvocationHandler handler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // The supplier is taken from index 1 of OnSupport's args; calls with fewer
                    // args, or to other methods, return null and notify nobody.
                    if (TextUtils.equals(method.getName(), "OnSupport")) {
                        if (args.length >= 2) {
                            Object supplier = args[1];
                            if (supplier == null) {
                                SDKLogPrinter.print("OaidInit25Version------------> idSupplier is null");
                                return null;
                            }
                            // The value is passed on as returned, including null.
                            String oaidTemp = (String) getOaidMethod.invoke(supplier);
                            SDKLogPrinter.print("OaidInit25Version------------" + oaidTemp);
                            if (listener != null) {
                                listener.onOaidResult(oaidTemp);
                            }
                        }
                    }
                    return null;
                }
            };

            Object listenerProxy = Proxy.newProxyInstance(OaidInit125Version.class.getClassLoader(), new Class<?>[]{idListener}, handler);
            Method initSdk = Class.forName("com.bun.miitmdid.core.MdidSdkHelper").getMethod("InitSdk", Context.class, boolean.class, idListener);
            // A missing class or any reflective failure is logged in the catch, and the listener
            // is not called.
            initSdk.invoke(null, context, true, listenerProxy);
        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
        }
    }
}
