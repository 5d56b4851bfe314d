/*
 * Holds SDK configs by tag in registration order and passes pre-init and init calls to each one in
 * that order; every config decides for itself whether the given moment applies.
 */
package com.game.sdk.lib.third

import android.text.TextUtils

class GlobalSDKManager private constructor() {
    companion object {
        @JvmStatic
        fun getInstance(): GlobalSDKManager = Holder.instance
    }

    private object Holder {
        val instance = GlobalSDKManager()
    }

    /**
     * 存储所有的sdk配置信息
     */
    private val sdkConfigMap = LinkedHashMap<String, SDKConfig>()

    /**
     * 注册一个待初始化的sdk
     */
    fun register(config: SDKConfig?) {
        if (config != null && !TextUtils.isEmpty(config.configTag)) {
            // A repeated tag replaces the earlier config but keeps its original place in the
            // iteration order; null configs and empty tags are dropped.
            sdkConfigMap[config.configTag] = config
        }
    }

    /**
     * 取出一个注册过的sdk实例，可能为null
     */
    fun <T : SDKConfig> find(key: String): T? {
        return if (sdkConfigMap.containsKey(key)) sdkConfigMap[key] as? T else null
    }

    /**
     * 执行所有sdk的预处理
     */
    fun startPreInit(time: ThirdSDKMoment?) {
        sdkConfigMap.values.forEach {
            it.startPreInit(time)
        }
    }

    /**
     * 执行所有sdk的初始化
     */
    fun startInit(time: ThirdSDKMoment?) {
        sdkConfigMap.values.forEach {
            it.startInit(time)
        }
    }
}
