/*
 * Wraps Umeng setup in the SDKConfig lifecycle: initKeys turns the constructor's config keys into
 * an app key and channel, preInitSDK and initSDK pass them to UMConfigure and set the base success
 * flags, and onEvent drives one-key login through UmengLogin. useOneKeyLogin and useDataReport are
 * chainable setters that record flags; in this class those flags are only logged. initKeys must
 * run before either init method, because reading the lateinit channel earlier throws.
 */
package com.game.sdk.lib.third.umeng

import android.content.Context

import com.game.sdk.lib.third.SDKConfig
import com.game.sdk.lib.util.LoadingUtil
import com.game.sdk.lib.util.LogUtil
import com.game.sdk.lib.util.StConstants
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

/**
 * 友盟SDK配置
 */
class UmengSDKConfig(context: Context, vararg configKeys: String) : SDKConfig(context, arrayOf(*configKeys)) {

    companion object {
        const val TAG = "UmengSDKConfig"
    }

    private var umengAppKey: String? = null
    private lateinit var umengChannel: String
    var oneKeyLoginKey: String? = null
        private set
    var isUseOneKeyLogin = false
        private set
    var isUseDataReport = false
        private set

    /**
     * Returns this so calls can be chained after the constructor; the key is only stored here.
     */
    fun useOneKeyLogin(oneKeyLoginKey: String): UmengSDKConfig {
        isUseOneKeyLogin = true
        this.oneKeyLoginKey = oneKeyLoginKey
        return this
    }

    fun useDataReport(): UmengSDKConfig {
        isUseDataReport = true
        return this
    }

    override val configTag: String
        get() = TAG

    override fun initKeys() {
        // 友盟Key的设置
        if (this.configKeys.isEmpty()) {
            // At least one key, the app key, is required, so an empty key array stops here before
            // any Umeng call.
            throw IllegalArgumentException("友盟参数错误，请检查后重试")
        }
        umengAppKey = this.configKeys[0]
        // The channel is optional; with a single key it is "general".
        umengChannel = if (this.configKeys.size > 1) this.configKeys[1] else "general"
    }

    override fun preInitSDK(vararg args: Any?) {
        LogUtil.print("$TAG preInit ---> $umengAppKey  $umengChannel")
        UMConfigure.preInit(context, umengAppKey, umengChannel)
        isPreInitSuccess = true
    }

    override fun initSDK(vararg args: Any?) {
        LogUtil.print("$TAG init ---> $umengAppKey  $umengChannel  isUseOneKeyLogin:$isUseOneKeyLogin  isUseDataReport:$isUseDataReport")
        UMConfigure.init(context, umengAppKey, umengChannel, UMConfigure.DEVICE_TYPE_PHONE, "")
        // After init, page views are collected automatically and process events are turned on.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setProcessEvent(true)
        isInitSuccess = true
    }

    /**
     * The two checks are independent, so one call can run both branches; the loading indicator
     * appears before the token request starts.
     */
    override fun onEvent(event: Int, vararg args: Any?) {
        // 事件1：创建一键登录实例
        if (isEventContains(StConstants.ST_SDK_ACTION_ONE_KEY_AUTH_START)) {
            UmengLogin.getInstance(context)
        }
        // 事件2：获取一键登录token
        if (isEventContains(StConstants.ST_SDK_ACTION_ONE_KEY_AUTH_SHOW_LOGIN)) {
            LoadingUtil.getInstance().showLoading()
            UmengLogin.getInstance(context).getLoginToken()
        }
    }

}
