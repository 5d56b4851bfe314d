/*
 * Base for third-party SDK setup: a subclass fills its keys, names itself with configTag and
 * implements the pre-init, init and event hooks. startPreInit and startInit run a hook only when
 * the moment is EVERY_WHERE or equals the one set through withInitMoment, and only while the
 * matching success flag is false; a null moment runs nothing.
 */
package com.game.sdk.lib.third

import android.content.Context

/**
 * 初始化各三方SDK的配置类
 */
abstract class SDKConfig(protected val context: Context, protected val configKeys: Array<String>) {
    init {
        // Runs inside the base constructor, before any subclass property initializers, so initKeys
        // can rely only on context and configKeys.
        initKeys()
    }

    /**
     * 初始化当前sdk所需配置信息
     */
    protected abstract fun initKeys()

    /**
     * sdk 唯一配置表示，用于内部查询
     */
    abstract val configTag: String

    /**
     * 预初始化执行时机
     */
    protected var preInitMoment: ThirdSDKMoment? = null

    /**
     * 初始化执行时机
     */
    protected var initMoment: ThirdSDKMoment? = null

    /**
     * 初始化执行时机
     */
    fun withInitMoment(preInitMoment: ThirdSDKMoment?, initMoment: ThirdSDKMoment?): SDKConfig {
        this.preInitMoment = preInitMoment
        this.initMoment = initMoment
        // Returns this so the call can be chained straight into GlobalSDKManager.register.
        return this
    }

    protected var isPreInitSuccess: Boolean = false
    protected var isInitSuccess: Boolean = false

    /**
     * 准备input参数 指定时机执行预初始化逻辑
     *
     * @param moment 某一时刻
     */
    fun startPreInit(moment: ThirdSDKMoment?, vararg args: Any?) {
        if (moment != null) {
            if ((moment == ThirdSDKMoment.EVERY_WHERE || moment == preInitMoment) && !isPreInitSuccess) {
                preInitSDK(*args)
            }
        }
    }

    /**
     * 执行预初始化时的逻辑
     */
    protected abstract fun preInitSDK(vararg args: Any?)

    /**
     * 准备input参数 指定时机初始化sdk
     *
     * @param moment 某一时刻
     */
    fun startInit(moment: ThirdSDKMoment?, vararg args: Any?) {
        if (moment != null) {
            if ((moment == ThirdSDKMoment.EVERY_WHERE || moment == initMoment) && !isInitSuccess) {
                initSDK(*args)
            }
        }
    }

    /**
     * 执行初始化时的逻辑
     */
    protected abstract fun initSDK(vararg args: Any?)

    /**
     * 最近一次执行的事件
     */
    private var event: Int = 0

    /**
     * 执行某个事件
     */
    fun doEvent(event: Int, vararg args: Any?) {
        this.event = event
        onEvent(event, *args)
    }

    protected abstract fun onEvent(event: Int, vararg args: Any?)

    /**
     * 是否sdk初始化成功
     */
    fun isSDKInitSuccess(): Boolean {
        // Both flags start false, and this class never sets them; only subclasses do.
        return isPreInitSuccess && isInitSuccess
    }

    /**
     * Tests bits against the last event: with event 6 (binary 110), action 2 gives true, but
     * action 3 gives false because bit 0 is missing.
     */
    fun isEventContains(action: Int): Boolean = (event and action) == action
}
