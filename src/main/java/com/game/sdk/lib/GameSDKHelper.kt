/*
 * Acts as the process-wide entry point a game uses to start the SDK, forward its activity
 * lifecycle, show login, pay and log out. init must run first, because it creates the preference
 * store and both intent filters; without it the lifecycle methods register no receivers. The
 * lifecycle callbacks track currentActivity, attach or detach the floating view, and register
 * localReceiver between resume and pause and oneKeyAuthReceiver between create and destroy. Every
 * login path (stored cookie check, one-key auth) ends in local broadcasts, which localReceiver
 * turns into hasLogin changes, dialog updates and OnSessionCallback calls.
 */
package com.game.sdk.lib

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.game.sdk.lib.bean.BaseData
import com.game.sdk.lib.bean.OrderPayInfo
import com.game.sdk.lib.bean.RealNameResponse
import com.game.sdk.lib.bean.UserResponse
import com.game.sdk.lib.listener.OnPayCallback
import com.game.sdk.lib.listener.OnRealNameCallback
import com.game.sdk.lib.listener.OnSessionCallback
import com.game.sdk.lib.network.HttpManager
import com.game.sdk.lib.sdk_pay.OrderPayUtil
import com.game.sdk.lib.session.LoginViewBinder
import com.game.sdk.lib.third.GlobalSDKManager
import com.game.sdk.lib.third.SDKConfig
import com.game.sdk.lib.third.ThirdSDKMoment
import com.game.sdk.lib.third.umeng.UmengSDKConfig
import com.game.sdk.lib.util.LoadingUtil
import com.game.sdk.lib.util.LogUtil
import com.game.sdk.lib.util.PermissionsUtils
import com.game.sdk.lib.util.ProtocolType
import com.game.sdk.lib.util.RealNameChecker
import com.game.sdk.lib.util.SDKGlobalDataDialogHelper
import com.game.sdk.lib.util.SPUtil
import com.game.sdk.lib.util.StConstants
import com.game.sdk.lib.util.Utils
import com.game.sdk.lib.widget.SDKAgreementDialog
import com.game.sdk.lib.widget.SDKFloatingView
import com.google.gson.Gson
import com.smarx.notchlib.NotchScreenManager
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * Singleton: the private constructor leaves Holder.instance as the only instance, reached through
 * getInstance.
 */
class GameSDKHelper private constructor() {

    /**
     * The instance is built on first access of Holder, through JVM class initialization, so the
     * constructor runs once and only when first needed.
     */
    private object Holder{
        val instance = GameSDKHelper()
    }

    companion object{
        private const val TAG = "GameSDKHelper"

        @JvmStatic
        fun getInstance() = Holder.instance

        /**
         * Request code passed to PermissionsUtils in the agreement flow and matched again in
         * onGameRequestPermissionsResult; both sides must use the same value.
         */
        private const val PERMISSION_REQUEST_CODE = 1000000 //申请权限的请求码
        private val REQUEST_PERMISSIONS = arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        /**
         * Exposed to Java as a plain static field rather than through a getter.
         */
        @JvmField
        var privacyCheckState = false

        /**
         * Static shortcut to the instance's lateinit spUtil; reading it before init throws
         * UninitializedPropertyAccessException.
         */
        @JvmStatic
        val spUtil: SPUtil
            get() = getInstance().spUtil
    }

    private var application: Application? = null
    private lateinit var spUtil: SPUtil
    var baseData = BaseData()
            private set

    /**
     * One HTML string per ProtocolType; setting a type again replaces the earlier string.
     */
    private val protocolContentMap = mutableMapOf<ProtocolType, String>()
    private var agreementJsonObject: JSONObject? = null

    private var globalSessionCallback: OnSessionCallback? = null
    /**
     * Set by the login-success broadcast and applyRemoteSession, cleared by the logout broadcast
     * and clearRemoteSession; gates the floating view and doPay.
     */
    private var hasLogin: Boolean = false
    private var currentActivity: Activity? = null   //当前操作的activity
    private var floatingView: SDKFloatingView? = null
    private var needRequestPermission = true
    /**
     * Filled at most once, by the first notch query that reports a notch; on a device without one
     * it stays empty, so every onGameActivityCreate queries again.
     */
    var notchRectList: ArrayList<Rect> = ArrayList()
        private set
    private var agreementDialog: SDKAgreementDialog? = null
    private var localIntentFilter:IntentFilter? = null

    /**
     * Registers a third-party config with GlobalSDKManager and returns this so calls can be
     * chained.
     */
    fun withThirdSDK(config: SDKConfig):GameSDKHelper{
        GlobalSDKManager.getInstance().register(config)
        return this
    }

    /**
     * Decides whether an accepted agreement requests READ_PHONE_STATE and READ_EXTERNAL_STORAGE
     * before login, or goes straight to login.
     */
    fun needPermission(need:Boolean):GameSDKHelper{
        needRequestPermission = need
        return this
    }
    fun isNeedRequestPermission():Boolean{
        return needRequestPermission
    }
    /**
     * Must run before any lifecycle callback. The filters built here are null until then, and the
     * ?.also guards in onGameActivityCreate and onGameActivityResume would then skip receiver
     * registration without any error.
     */
    fun init(application: Application) {
        this.application = application
        this.spUtil = SPUtil(application)
        oneKeyAuthIntentFilter = IntentFilter()
        oneKeyAuthIntentFilter?.addAction("ST_ACTION_ONE_KEY_AUTH_SUCCESS")
        oneKeyAuthIntentFilter?.addAction("ST_ACTION_ONE_KEY_AUTH_FAILED")
        localIntentFilter = IntentFilter()
        localIntentFilter?.addAction("ST_ACTION_USER_PROFILE")
        localIntentFilter?.addAction("ST_ACTION_LOGOUT")
        localIntentFilter?.addAction("ST_ACTION_LOGIN_SUCCESS")
        localIntentFilter?.addAction("ST_ACTION_LOGIN_FAILED")
        localIntentFilter?.addAction("ST_ACTION_CLOSE_DIALOG")
        localIntentFilter?.addAction("ST_ACTION_REGISTER")
        // Runs the APP-moment pre-init and init stages; resume repeats the same pair for the
        // ACTIVITY_RESUME moment.
        GlobalSDKManager.getInstance().startPreInit(ThirdSDKMoment.APP)
        GlobalSDKManager.getInstance().startInit(ThirdSDKMoment.APP)
    }

    fun setProtocolContent(type:ProtocolType,html:String){
        protocolContentMap[type] = html
    }

    fun getProtocolContent(type: ProtocolType):String?{
        return protocolContentMap[type]
    }

    fun hasProtocolContent():Boolean{
        return protocolContentMap.isNotEmpty()
    }

    fun getAgreementJsonObject():JSONObject?{
        return agreementJsonObject
    }
    
    fun registerSessionCallback(callback: OnSessionCallback):GameSDKHelper{
        this.globalSessionCallback = callback
        return this
    }

    /**
     * Prefers the current activity, falls back to the application, and throws only when neither
     * has been set.
     */
    fun getContext():Context{
        return currentActivity ?: application ?: throw IllegalStateException("GameSDKHelper not initialized")
    }
    
    
    /**
     * Registers the one-key auth receiver for this activity's lifetime, makes it the current
     * activity, and binds the dialog helper and payment util to it.
     */
    fun onGameActivityCreate(activity: Activity){
        LogUtil.print(TAG,"onGameActivityCreate--->$activity")
        oneKeyAuthIntentFilter?.also {
            LocalBroadcastManager.getInstance(activity).registerReceiver(oneKeyAuthReceiver, it)
        }
        if(currentActivity==null || currentActivity!=activity){
            currentActivity = activity
        }
        SDKGlobalDataDialogHelper.getInstance().init(activity)
        OrderPayUtil.getInstance().init(activity)
        if(notchRectList.isEmpty()){
            // The callback fills notchRectList only when a notch is found, and passes the rects on
            // if the floating view already exists; a view created later gets them in
            // checkAndShowLoginView or applyRemoteSession.
            NotchScreenManager.getInstance().getNotchInfo(activity) {notchScreenInfo ->
                if(notchScreenInfo!=null && notchScreenInfo.hasNotch){
                    notchRectList.clear()
                    notchRectList.addAll(notchScreenInfo.notchRects)
                    floatingView?.setNotchRect(notchRectList)
                }
            }
        }
    }
    
    /**
     * Re-attaches the floating view for a logged-in user. localReceiver is registered here and
     * removed in onGameActivityPause, so login and logout broadcasts reach it only while an
     * activity is resumed.
     */
    fun onGameActivityResume(activity: Activity){
        LogUtil.print(TAG,"onGameActivityResume--->$activity")
        if(hasLogin && floatingView != null){
            floatingView?.append(activity)
        }
        localIntentFilter?.also {
            LocalBroadcastManager.getInstance(activity).registerReceiver(localReceiver, it)
        }
        // Once showLoginView has been called, every resume shows the SDK dialog again.
        if(isLoginViewCalled){
            SDKGlobalDataDialogHelper.getInstance().show()
        }
        GlobalSDKManager.getInstance().startPreInit(ThirdSDKMoment.ACTIVITY_RESUME)
        GlobalSDKManager.getInstance().startInit(ThirdSDKMoment.ACTIVITY_RESUME)
    }
    
    fun onGameActivityPause(activity: Activity){
        LogUtil.print(TAG,"onGameActivityPause--->$activity")
        if(hasLogin && floatingView != null){
            floatingView?.dismiss(activity)
        }
        // Any IllegalArgumentException from unregistering is swallowed so that pausing never fails
        // on it.
        try{
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(localReceiver)
        }catch (e : IllegalArgumentException){
            //ignore
        }
    }

    fun onGameActivityDestroy(activity: Activity){
        LogUtil.print(TAG,"onGameActivityDestroy--->$activity")
        SDKGlobalDataDialogHelper.getInstance().remove()

        try{
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(oneKeyAuthReceiver)
        }catch (e : IllegalArgumentException){
            //ignore
        }
    }

    /**
     * Always returns false, so showLoginView skips the agreement dialog branch and goes directly
     * to checkAndShowLoginView.
     */
    fun checkAgreementDialogCanShown():Boolean{
        return false
    }
    fun onGameActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?){
        // A RESULT_OK for the pay request closes the SDK dialog; any other result leaves it open.
        if(requestCode==StConstants.ST_REQUEST_CODE_PAY){
            if(resultCode == Activity.RESULT_OK){
                SDKGlobalDataDialogHelper.getInstance().dismiss()
            }
        }
    }
    /**
     * Closes a showing agreement dialog, then continues to login for our request code whatever
     * grantResults holds; grants are not inspected.
     */
    fun onGameRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ){
        agreementDialog?.also { if(it.isShowing) it.dismiss() }
        if(requestCode== PERMISSION_REQUEST_CODE){
            checkAndShowLoginView()
        }
    }

    private var isLoginViewCalled = false

    /**
     * Does nothing when no activity has been recorded yet. Otherwise it marks the login view as
     * requested, which makes each later resume show the dialog again.
     */
    fun showLoginView() {
        val activity = currentActivity ?: return
        isLoginViewCalled = true
        if(checkAgreementDialogCanShown()){
            // Whether or not the user agrees, this starts one-key auth without a login screen and
            // records that the dialog was shown. Only an agree with needRequestPermission set goes
            // through the permission request first.
            agreementDialog = SDKAgreementDialog(activity, object : SDKAgreementDialog.SDKAgreementListener { override fun onDialogResult(dialog: Dialog, isAgree: Boolean) {
                checkAndInitOneKeyAuth(false)
                spUtil.put("ST_SP_AGREEMENT_DIALOG_SHOWN",1)
                dialog.dismiss()
                if(needRequestPermission && isAgree){
                    PermissionsUtils.registerSystemPermissions(REQUEST_PERMISSIONS, PERMISSION_REQUEST_CODE)
                } else{
                    checkAndShowLoginView()
                }
            } }).also { it.show() }
            return
        }
        checkAndShowLoginView()
    }

    /**
     * Returns true only when an UmengSDKConfig is registered and has one-key login enabled;
     * callers treat false as a cue to fall back to the regular login dialog. If that SDK is not
     * initialized yet, it is initialized here at the EVERY_WHERE moment.
     */
    private fun checkAndInitOneKeyAuth(needShowLogin:Boolean):Boolean{
        val sdkConfig = GlobalSDKManager.getInstance().find("UmengSDKConfig") as UmengSDKConfig?
        if(sdkConfig!=null && sdkConfig.isUseOneKeyLogin){
            if(!sdkConfig.isSDKInitSuccess()){
                sdkConfig.startPreInit(ThirdSDKMoment.EVERY_WHERE)
                sdkConfig.startInit(ThirdSDKMoment.EVERY_WHERE)
            }
            // Flags are combined with a bitwise or. With needShowLogin true the event is START or
            // SHOW_LOGIN, and the SHOW_LOGIN flag is what later lets a one-key failure open the
            // login dialog.
            val eventCode = if(needShowLogin) {
                StConstants.ST_SDK_ACTION_ONE_KEY_AUTH_START or StConstants.ST_SDK_ACTION_ONE_KEY_AUTH_SHOW_LOGIN
            } else{
                StConstants.ST_SDK_ACTION_ONE_KEY_AUTH_START
            }
            sdkConfig.doEvent(eventCode)
            return true
        }
        return false
    }
    
    /**
     * Tells the session callback that the agreement was accepted, creates the floating view once,
     * then picks a login route unless a login dialog binder is already present.
     */
    private fun checkAndShowLoginView(){
        globalSessionCallback?.onAgreementAccept()
        if(floatingView == null && currentActivity!=null){
            floatingView = SDKFloatingView(currentActivity!!)
            if(notchRectList.isNotEmpty()){
                floatingView?.setNotchRect(notchRectList)
            }
        }

        if(!SDKGlobalDataDialogHelper.getInstance().contains(LoginViewBinder::class.java)){
            // A non-empty stored cookie means an earlier session. In that case the user info and
            // account status are fetched in sequence instead of asking the user to log in again.
            val lastStCookie = spUtil.getString("st-cookie")
            if(!lastStCookie.isNullOrEmpty()){
                // Prepares one-key auth without requesting the login screen, since the cookie
                // check below decides what is shown.
                checkAndInitOneKeyAuth(false)
                // Captured in doOnNext so that onNext, which receives only the RealNameResponse,
                // can still attach the user to the broadcast or the real-name dialog.
                var currentLoginUser: UserResponse? = null
                HttpManager.getInstance()
                    .getUserInfo()
                    .compose(Utils.transformRequest())
                    .doOnNext { currentLoginUser = it }
                    .flatMap { HttpManager.getInstance().getAccountStatus() }
                    .compose(Utils.transformRequest())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<RealNameResponse> {
                        override fun onSubscribe(d: Disposable) {
                            compositeDisposable.add(d)
                        }
                        override fun onNext(response: RealNameResponse) {
                            LogUtil.print(TAG, "onNext: $response")
                            // Code 1 broadcasts login success, which localReceiver acts on. Any
                            // other code opens the real-name dialog for the fetched user. onError
                            // drops back to the plain login dialog.
                            if(response.code == 1){
                                val intent = Intent("ST_ACTION_LOGIN_SUCCESS")
                                intent.putExtra("ST_INTENT_LOGIN_USER", currentLoginUser)
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent)
                            } else{
                                currentLoginUser?.let {
                                    SDKGlobalDataDialogHelper.getInstance()
                                        .withRealNameType(it)
                                        .show()
                                }
                            }
                        }
                        override fun onError(e: Throwable) {
                            SDKGlobalDataDialogHelper.getInstance().withLoginType().show()
                        }
                        override fun onComplete() {

                        }
                    })
            } else if(!checkAndInitOneKeyAuth(true)){
                SDKGlobalDataDialogHelper.getInstance().withLoginType().show()
            }
        }
    }

    /**
     * When not logged in, the callback receives onPayFailed synchronously and no dialog opens.
     */
    fun doPay(orderPayInfo: OrderPayInfo, payCallback: OnPayCallback?){
        if(!hasLogin){
            payCallback?.onPayFailed()
            return
        }
        SDKGlobalDataDialogHelper.getInstance().withPayType(orderPayInfo,payCallback).show()
    }

    /**
     * Does no work of its own; the session teardown happens in localReceiver's ST_ACTION_LOGOUT
     * branch, and only while an activity is resumed.
     */
    fun doLogout(){
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(Intent("ST_ACTION_LOGOUT"))
    }

    /**
     * Takes a session obtained elsewhere. require throws IllegalArgumentException when stCookie is
     * null or empty, before anything is stored. No session callback is invoked here, unlike the
     * login-success broadcast.
     */
    fun applyRemoteSession(user: UserResponse) {
        val stCookie = user.stCookie.orEmpty()
        require(stCookie.isNotEmpty()) { "Remote session stCookie is empty" }

        spUtil.put("st-cookie", stCookie)
        spUtil.put("ST_SP_USER_NAME", user.userName.orEmpty())
        hasLogin = true
        SDKGlobalDataDialogHelper.getInstance().dismiss()
        currentActivity?.let { activity ->
            if (floatingView == null) {
                floatingView = SDKFloatingView(activity)
                if (notchRectList.isNotEmpty()) floatingView?.setNotchRect(notchRectList)
            }
            showFloatingView(activity)
        }
    }

    /**
     * Ends the session without the logout broadcast, so onLogout is not called and no login dialog
     * is opened, unlike ST_ACTION_LOGOUT.
     */
    fun clearRemoteSession() {
        Utils.logout()
        hasLogin = false
        hideFloatingView()
        SDKGlobalDataDialogHelper.getInstance().dismiss()
    }

    fun hasActiveSession(): Boolean = hasLogin
    
    /**
     * Does nothing if the view has not been created. A view already in a parent is just shown;
     * otherwise it is appended to the given activity.
     */
    private fun showFloatingView(activity: Activity){
        val currentFloatingView = floatingView ?: return
        if(currentFloatingView.hasParent()){
            currentFloatingView.show()
        } else{
            currentFloatingView.append(activity)
        }
    }

    fun hideFloatingView(){
        floatingView?.hide()
    }
    
    /**
     * Collects the subscriptions of both login chains through their onSubscribe. It is initialized
     * during construction, before any method can subscribe.
     */
    private val compositeDisposable = CompositeDisposable()
    
    /**
     * Malformed JSON throws inside the try and is only logged, which leaves the previous baseData
     * in place.
     */
    fun setBaseData(jsonStr:String?){
        try {
            baseData = Gson().fromJson(jsonStr,BaseData::class.java)
            LogUtil.print(TAG,baseData.toString())
        } catch (e : Exception) {
            LogUtil.print(TAG,e.toString())
        }
    }
    /**
     *友盟SDK          友盟一键登录逻辑
     */
    private fun authLogin(umToken: String?) {
        // A null or empty token returns without any request, dialog or loading dismissal.
        if (umToken == null || umToken.isEmpty()) {
            return
        }
        // Request body of the one-key OAuth call: the token plus isPcPlay set to 0.
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["token"] = umToken
        map["isPcPlay"] = 0
        var currentLoginUser: UserResponse? = null
        HttpManager.getInstance()
                .oauthLogin(map)
                .compose(Utils.transformRequest())
                .doOnNext {
                    // Runs when the user arrives and before the account status call, so the login
                    // type and name are stored even if that later call fails. userName is written
                    // to both the name key and the mobile key.
                    currentLoginUser = it
                    spUtil.put("ST_SP_LAST_LOGIN_TYPE", StConstants.ST_LOGIN_BY_ONE_KEY_AUTH)
                    spUtil.put("ST_SP_USER_NAME", it.userName ?: "")
                    spUtil.put("ST_SP_USER_MOBILE", it.userName ?: "")
                }
                .flatMap {
                    HttpManager.getInstance().getAccountStatus()
                }
                .compose(Utils.transformRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(Utils.waitLoadingTransformer())
                .subscribe(object : Observer<RealNameResponse> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    // The loading indicator is closed first on both the success and error paths. A
                    // newType of 1 first sends the register broadcast; the response code then
                    // decides the real-name handling.
                    override fun onNext(response: RealNameResponse) {
                        LoadingUtil.getInstance().dismiss()
                        if (currentLoginUser == null) {
                            return
                        }
                        if (currentLoginUser!!.newType == 1) {
                            val registerIntent = Intent("ST_ACTION_REGISTER")
                            registerIntent.putExtra("ST_INTENT_LOGIN_USER", currentLoginUser)
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(registerIntent)
                        }
                        when (response.code) {
                            0 -> { //需要验证实名认证信息
                                Utils.showToast("您还未实名认证")
                                SDKGlobalDataDialogHelper.getInstance().withRealNameType(currentLoginUser!!).show()
                            }
                            1 -> { //已验证实名认证信息
                                Utils.saveUserRealNameInfo(response)
                                Utils.showToast("登录成功")
                                spUtil.put(
                                    "ST_SP_LAST_LOGIN_TYPE",
                                    StConstants.ST_LOGIN_BY_ONE_KEY_AUTH
                                )
                                val loginIntent = Intent("ST_ACTION_LOGIN_SUCCESS")
                                loginIntent.putExtra("ST_INTENT_LOGIN_USER", currentLoginUser)
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(loginIntent)
                            }
                            else -> {
                                // Any code other than 0 or 1 hands off to RealNameChecker: success
                                // finishes the login as in case 1, failure opens the real-name
                                // dialog.
                                RealNameChecker().setRealNameState(object : OnRealNameCallback {
                                    override fun onSetSuccess() {
                                        Utils.showToast("登录成功")
                                        spUtil.put("ST_SP_LAST_LOGIN_TYPE", StConstants.ST_LOGIN_BY_ONE_KEY_AUTH)
                                        val loginIntent = Intent("ST_ACTION_LOGIN_SUCCESS")
                                        loginIntent.putExtra("ST_INTENT_LOGIN_USER", currentLoginUser)
                                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(loginIntent)
                                    }

                                    override fun onSetFailed() {
                                        SDKGlobalDataDialogHelper.getInstance().withRealNameType(currentLoginUser!!).show()
                                    }
                                })
                            }
                        }
                    }

                    // Any failure in the token, user or status calls lands here and falls back to
                    // the regular login dialog with a toast.
                    override fun onError(e: Throwable) {
                        LoadingUtil.getInstance().dismiss()
                        LogUtil.print(TAG, "authLogin onError: $e")
                        Utils.showToast("一键登录失败，请使用账号登录")
                        SDKGlobalDataDialogHelper.getInstance().withLoginType().show()
                    }

                    override fun onComplete() {}
                })
    }

    /**
     * 本地广播回调
     */

    private val localReceiver by lazy {
        // Created lazily on first registration in onGameActivityResume, and the same instance is
        // reused for every activity.
        object :BroadcastReceiver(){
            override fun onReceive(context: Context, intent: Intent) {
                LogUtil.print(TAG, "localReceive: $context  $intent")
                when (intent.action) {
                    "ST_ACTION_CLOSE_DIALOG" -> {
                        // Closing an SDK dialog brings the floating view back only for a logged-in
                        // user with a current activity.
                        if(hasLogin && currentActivity!=null){
                            showFloatingView(currentActivity!!)
                        }
                    }
                    "ST_ACTION_USER_PROFILE" -> {
                        hideFloatingView()
                        SDKGlobalDataDialogHelper.getInstance().withUserProfileType().show()
                    }
                    "ST_ACTION_LOGOUT" -> {
                        // Blanks the stored cookie, so the next checkAndShowLoginView takes the
                        // no-cookie route.
                        spUtil.put("st-cookie","")
                        hasLogin = false
                        hideFloatingView()

                        globalSessionCallback?.onLogout()

                        SDKGlobalDataDialogHelper.getInstance().withLoginType().show()
                    }
                    "ST_ACTION_LOGIN_SUCCESS" -> {
                        // hasLogin is set even when the user extra is missing; in that case the
                        // callback receives onLoginFailed instead of onLoginSuccess.
                        hasLogin = true
                        currentActivity?.let {
                            showFloatingView(it)
                        }
                        SDKGlobalDataDialogHelper.getInstance().dismiss()

                        val loginUser = intent.getParcelableExtra<UserResponse>("ST_INTENT_LOGIN_USER")
                        if(loginUser!=null){
                            // The broadcast user does not carry the cookie, so the stored one is
                            // copied in before it reaches the game.
                            loginUser.stCookie = spUtil.getString("st-cookie")
                        }
                        if(loginUser!=null) globalSessionCallback?.onLoginSuccess(loginUser) else globalSessionCallback?.onLoginFailed()
                    }
                    "ST_ACTION_LOGIN_FAILED" -> {
                        globalSessionCallback?.onLoginFailed()
                    }
                    "ST_ACTION_REGISTER" -> {
                        // The user may be null if the extra is missing, and is passed on as it is.
                        val registerUser = intent.getParcelableExtra<UserResponse>("ST_INTENT_LOGIN_USER")
                        globalSessionCallback?.onRegister(registerUser)
                    }
                    else -> {

                    }
                }
            }
        }
    }


    /**
     * Built in init; onGameActivityCreate uses it to register oneKeyAuthReceiver.
     */
    private var oneKeyAuthIntentFilter:IntentFilter? = null

    /**
     * 友盟SDK           一键登录广播回调
     */
    private val oneKeyAuthReceiver by lazy {
        // Registered from onGameActivityCreate to onGameActivityDestroy, so one-key results are
        // handled even while the activity is paused.
        object :BroadcastReceiver(){
            override fun onReceive(context: Context, intent: Intent) {
                LogUtil.print(TAG, "oneKeyAuthReceive: $context  $intent")
                when (intent.action) {
                    "ST_ACTION_ONE_KEY_AUTH_SUCCESS" -> {
                        // A missing token extra reaches authLogin as null and is ignored there.
                        val umToken = intent.getStringExtra("ST_INTENT_ONE_KEY_AUTH_KEY")
                        authLogin(umToken)
                    }
                    "ST_ACTION_ONE_KEY_AUTH_FAILED" -> {
                        val sdkConfig = GlobalSDKManager.getInstance().find("UmengSDKConfig") as UmengSDKConfig?
                        if(sdkConfig!=null && sdkConfig.isEventContains(StConstants.ST_SDK_ACTION_ONE_KEY_AUTH_SHOW_LOGIN)){
                            LoadingUtil.getInstance().dismiss()
                            SDKGlobalDataDialogHelper.getInstance().withLoginType().show()
                        }
                    }
                }
            }
        }
    }
}
