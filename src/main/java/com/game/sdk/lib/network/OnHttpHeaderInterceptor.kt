/*
 * Adds the SDK's common headers and the saved session token to each request. Any new st-cookie
 * value the server returns is saved, so the next request sends it.
 */
package com.game.sdk.lib.network

import android.text.TextUtils
import com.game.sdk.lib.GameSDKHelper
import okhttp3.Interceptor
import okhttp3.Response

class OnHttpHeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        val sessionId = GameSDKHelper.spUtil.getString("st-cookie")
        //设置公共请求头
        val baseData = GameSDKHelper.getInstance().baseData
        // addHeader appends rather than replaces, so a header the caller already set is sent
        // twice.
        builder.addHeader("agentId", baseData.agentId.toString())
                .addHeader("groupId", baseData.groupId.toString())
                .addHeader("packageName", baseData.packageName)
                .addHeader("tid", baseData.subPackageId.toString())
                .addHeader("appType", "8")
                .addHeader("deviceType", "android")

        // Omitted while no token has been stored.
        if (!TextUtils.isEmpty(sessionId)) {
            builder.addHeader("st-cookie", sessionId)
        }

        val response = chain.proceed(builder.build())
        setToken(response.header("st-cookie"))

        return response
    }

    /**
     * Ignores a missing or empty header and writes only when the value differs from the stored
     * one.
     */
    private fun setToken(token: String?) {
        if (token == null || token.isEmpty()) return
        if (!(TextUtils.equals(token, GameSDKHelper.spUtil.getString("st-cookie")))) {
            GameSDKHelper.spUtil.put("st-cookie", token)
        }
    }

}
