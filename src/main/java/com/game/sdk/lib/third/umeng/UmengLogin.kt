/*
 * Runs one-tap phone number login as a process-wide singleton that also listens for its own token
 * results. Construction loads the registered UmengSDKConfig key, styles the landscape
 * authorization page and starts an environment check. getLoginToken opens the page and requests a
 * token; the callbacks then broadcast the token locally, keep the page open, or quit it and
 * broadcast a failure so receivers can react. The shared isLoginEnvAvailable flag remembers a
 * device found unsupported, so later calls fail at once.
 */
package com.game.sdk.lib.third.umeng

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.view.Gravity
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.game.sdk.lib.R
import com.game.sdk.lib.third.GlobalSDKManager
import com.game.sdk.lib.util.LoadingUtil
import com.game.sdk.lib.util.LogUtil
import com.game.sdk.lib.util.ProtocolType
import com.umeng.umverify.UMVerifyHelper
import com.umeng.umverify.listener.UMPreLoginResultListener
import com.umeng.umverify.listener.UMTokenResultListener
import com.umeng.umverify.model.UMTokenRet
import com.umeng.umverify.view.UMAuthUIConfig

class UmengLogin private constructor(private val mContext: Context) : UMTokenResultListener {
    private val userAgreementUrl: String = ProtocolType.UserProtocol.remoteUrl
    private val privacyAgreementUrl: String = ProtocolType.Privacy.remoteUrl

    // 一键登录实例
    private var mPhoneNumberAuthHelper: UMVerifyHelper

    init {
        mPhoneNumberAuthHelper = UMVerifyHelper.getInstance(mContext, this)
        sdkInit()
    }

    /**
     * AppKey配置及初始化
     */
    fun sdkInit() {
        LogUtil.print(TAG, "初始化啦——————————")
        // Without a config registered under this tag, the method returns before setting the key or
        // the page, and the helper stays unconfigured.
        val umengSDKConfig = GlobalSDKManager.getInstance().find<UmengSDKConfig>("UmengSDKConfig") ?: return
        mPhoneNumberAuthHelper.setAuthSDKInfo(umengSDKConfig.oneKeyLoginKey)
        mPhoneNumberAuthHelper.setLoggerEnable(true)
        configAuthPage()
    }

    /**
     * 提前获取本机号码，为下个页面减少请求
     */
    fun accelerateLoginPage(timeout: Int) {
        //预取号
        mPhoneNumberAuthHelper.accelerateLoginPage(timeout, object : UMPreLoginResultListener {
            // Prefetch results are only logged; getLoginToken does not depend on them.
            override fun onTokenSuccess(vendor: String) {
                LogUtil.print(TAG, "预取号成功: $vendor")
            }

            override fun onTokenFailed(vendor: String, ret: String) {
                LogUtil.print(TAG, "预取号失败：, $ret")
            }
        })
    }

    /**
     * 取号授权页面配置
     */
    private fun configAuthPage() {
        // Drops any custom views registered earlier before the new page config is applied.
        mPhoneNumberAuthHelper.removeAuthRegisterXmlConfig()
        mPhoneNumberAuthHelper.removeAuthRegisterViewConfig()
        val uiConfig = UMAuthUIConfig.Builder()//设置协议
            .setAppPrivacyOne("《用户协议》", userAgreementUrl)
            .setAppPrivacyTwo("《隐私协议》", privacyAgreementUrl)
            .setAppPrivacyColor(ContextCompat.getColor(mContext, R.color.color_404040), ContextCompat.getColor(mContext, R.color.color_d9a45c))
            .setNumberColor(ContextCompat.getColor(mContext, R.color.color_333333))
            .setNumberSize(22)
            .setPrivacyTextSize(11)
            .setPrivacyBefore("已阅读并同意")
            .setSwitchAccText("其他登录方式")
            .setSwitchAccTextSize(12)
            .setSwitchOffsetY_B(20)
            .setSwitchAccHidden(false)
            .setSwitchAccTextColor(ContextCompat.getColor(mContext, R.color.color_777777))
            .setLogBtnText("本机号码一键登录")
            .setLogBtnTextSize(16)
            .setLogBtnLayoutGravity(Gravity.CENTER)
            .setLogBtnTextColor(ContextCompat.getColor(mContext, R.color.white))
            .setLogBtnHeight(34)
            .setLogBtnWidth(270)
            .setLogBtnBackgroundPath("st_ic_auth_login_submit")
            .setPrivacyState(false)
            .setPrivacyState(false)
            .setCheckedImgPath("login_select_icon")
            .setUncheckedImgPath("login_normal_icon")
            .setLogBtnToastHidden(false)
            .setStatusBarColor(Color.WHITE)
            .setLogBtnOffsetY_B(48)
            .setStatusBarHidden(true)
            .setStatusBarUIFlag(1024)
            .setLightColor(true)
            .setNavColor(Color.TRANSPARENT)
            .setNavText("")
            .setNavReturnHidden(true)
            .setPageBackgroundPath("st_bg_auth_login")
            .setVendorPrivacyPrefix("《")
            .setVendorPrivacySuffix("》")
            .setProtocolLayoutGravity(Gravity.CENTER_HORIZONTAL)
            .setPrivacyOffsetY_B(98)
            .setSloganHidden(true)
            .setProtocolGravity(Gravity.CENTER)
            .setNumFieldOffsetY_B(150)
            .setLogoHeight(75)
            .setLogoWidth(60)
            .setDialogWidth(330)
            .setDialogHeight(291)
            .setLogoImgPath("st_ic_auth_login_logo")
            .setLogoOffsetY_B(188)
            .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            .create()
        mPhoneNumberAuthHelper.setAuthUIConfig(uiConfig)
        // The check's result is not returned here; isLoginEnvAvailable changes only in the
        // listener callbacks below.
        mPhoneNumberAuthHelper.checkEnvAvailable(2)
    }

    fun quitLoginPage() {
        mPhoneNumberAuthHelper.hideLoginLoading()
        mPhoneNumberAuthHelper.quitLoginPage()
    }

    private fun release() {
        mPhoneNumberAuthHelper.setAuthListener(null)
        mPhoneNumberAuthHelper.setUIClickListener(null)
        mPhoneNumberAuthHelper.removeAuthRegisterViewConfig()
        mPhoneNumberAuthHelper.removeAuthRegisterXmlConfig()
        // Called only after a token arrives: it detaches this listener and the custom views, then
        // closes the page.
        quitLoginPage()
    }

    private fun cancelOneKeyLogin() {
        quitLoginPage()
        // Closes the page first, then sends the failure action through the local broadcast
        // manager, so only receivers in this app hear it.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent("ST_ACTION_ONE_KEY_AUTH_FAILED"))
    }

    /**
     * 开始取号、拉起授权页
     */
    fun getLoginToken() {
        //判断当前蜂窝网络环境是否支持
        if (isLoginEnvAvailable == 2) {
            // A device already marked unsupported fails at once without opening the page; the
            // unknown state 0 still tries.
            cancelOneKeyLogin()
            return
        }
        //设置监听器，拉起授权页在lister中执行
        mPhoneNumberAuthHelper.setAuthListener(this)
        // The listener is set before the request because results arrive through onTokenSuccess and
        // onTokenFailed; 3000 is the timeout handed to the helper.
        startRequestLoginToken()
    }

    //在获取token的方法中传入最大超时时间
    private fun startRequestLoginToken() {
        mPhoneNumberAuthHelper.getLoginToken(mContext, 3000)
    }

    override fun onTokenSuccess(s: String) {
        //隐藏loading
        LoadingUtil.getInstance().dismiss()
        try {
            val tokenRet = UMTokenRet.fromJson(s)
            val iCode = tokenRet.code
            // A null code, a code not listed below, or a parse exception all end in
            // cancelOneKeyLogin.
            if (iCode != null) {
                when (iCode) {
                    "600000" -> {
                        LogUtil.print(TAG, "获取token成功：$s")
                        val token = tokenRet.token
                        //获取到数据后，释放监听器，释放授权页面资源
                        release()
                        // The token travels as an extra under this key; receivers of the success
                        // action read it there.
                        val i = Intent("ST_ACTION_ONE_KEY_AUTH_SUCCESS")
                        i.putExtra("ST_INTENT_ONE_KEY_AUTH_KEY", token)
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(i)
                        return
                    }
                    "600024" -> {
                        //终端支持认证
                        LogUtil.print(TAG, "终端支持认证：$s")
                        // This result only records support; the page is left as it is and nothing
                        // is broadcast.
                        isLoginEnvAvailable = 1
                        return
                    }
                    "600001" -> {
                        LogUtil.print(TAG, "唤起授权页成功：   $s")
                        // The page is open, so this keeps waiting for the user's choice.
                        return
                    }
                    "700003" -> {
                        // The toast asks the user to accept the agreements first; returning keeps
                        // the page open for another try.
                        Toast.makeText(mContext, "请先同意协议", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
            }
            cancelOneKeyLogin()
        } catch (e: Exception) {
            e.printStackTrace()
            cancelOneKeyLogin()
        }
    }

    override fun onTokenFailed(s: String) {
        //隐藏loading
        LoadingUtil.getInstance().dismiss()
        LogUtil.print(TAG, "获取token失败：$s")
        // Only the unknown state turns unsupported; a device already marked supported keeps 1, so
        // one failed request does not disable later attempts.
        if (isLoginEnvAvailable == 0) {
            //授权页失败，不可进行一键登陆
            isLoginEnvAvailable = 2
        }
        cancelOneKeyLogin()
    }

    companion object {
        private const val TAG = "UmengLogin"

        //一键登录环境检测结果：0 未知（默认），1 支持，2 不支持
        private var isLoginEnvAvailable = 0

        @Volatile
        private var mUmengLogin: UmengLogin? = null

        /**
         * 单例获取
         */
        @JvmStatic
        fun getInstance(context: Context): UmengLogin = mUmengLogin ?: synchronized(this) {
            // Double-checked locking: the second read inside synchronized stops two threads from
            // both constructing an instance. The application context is kept, so the context
            // passed on any later call is ignored.
            mUmengLogin ?: UmengLogin(context.applicationContext).also {
                mUmengLogin = it
            }
        }

        @JvmStatic
        fun isIsLoginEnvAvailable(): Boolean {
            LogUtil.print(TAG, "isIsLoginEnvAvailable-->" + if (isLoginEnvAvailable == 1) "true" else "false")
            // The unknown state 0 reports false, the same as unsupported.
            return isLoginEnvAvailable == 1
        }
    }
}
