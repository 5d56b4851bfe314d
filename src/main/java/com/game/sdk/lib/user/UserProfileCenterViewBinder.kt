/*
 * Builds the user profile screen shown inside the SDK dialog, binding four action buttons and a
 * username label to their handlers. Password change goes through UserProfileCenterPresenter, which
 * answers through checkCanModifyPasswordResult to push the password screen. Mobile change and
 * real-name authentication push their own binders onto the dialog stack directly. Logout sends a
 * local broadcast. The init block reads the lateinit views, so initView must already have assigned
 * them, or the first access throws.
 */
package com.game.sdk.lib.user

import android.content.Intent
import android.widget.Button
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.game.sdk.lib.GameSDKHelper
import com.game.sdk.lib.R
import com.game.sdk.lib.mvp.CommonPresenter
import com.game.sdk.lib.mvp.CommonViewBinder
import com.game.sdk.lib.session.ModifyPasswordViewBinder
import com.game.sdk.lib.util.RxView
import com.game.sdk.lib.widget.SDKGlobalDataDialog

class UserProfileCenterViewBinder(dataDialog: SDKGlobalDataDialog) : CommonViewBinder(dataDialog) {

    /**
     * This is created on first use, either by createPresenter or by a click handler. Keeping the
     * concrete type lets handlers call checkCanModifyPassword, because createPresenter only
     * exposes CommonPresenter<*>.
     */
    private val typedPresenter by lazy {
        UserProfileCenterPresenter(this)
    }

    private lateinit var btnModifyPassword: Button
    private lateinit var btnChangeMobile: Button
    private lateinit var btnRealNameAuth: Button
    private lateinit var btnLogout: Button
    private lateinit var tvUserName: TextView


    /**
     * Listeners are attached as soon as the binder is constructed, using views that initView has
     * found.
     */
    init {
        initDataAndListeners()
    }

    override fun createPresenter(): CommonPresenter<*> {
        return typedPresenter
    }

    override fun getResourceLayout(): Int {
        return R.layout.st_view_dialog_user_profile_center
    }

    /**
     * Each lookup fails at once with an IllegalStateException naming the missing id, instead of
     * leaving a lateinit field unassigned.
     */
    override fun initView() {
        btnModifyPassword =
                findViewById(R.id.btn_sdk_user_profile_center_modify_password) ?: error("Missing view: btn_sdk_user_profile_center_modify_password")
        btnChangeMobile =
                findViewById(R.id.btn_sdk_user_profile_center_change_phone) ?: error("Missing view: btn_sdk_user_profile_center_change_phone")
        btnRealNameAuth =
                findViewById(R.id.btn_sdk_user_profile_center_real_name_auth) ?: error("Missing view: btn_sdk_user_profile_center_real_name_auth")
        btnLogout =
                findViewById(R.id.btn_sdk_user_profile_center_logout) ?: error("Missing view: btn_sdk_user_profile_center_logout")
        tvUserName =
                findViewById(R.id.tv_sdk_user_name) ?: error("Missing view: tv_sdk_user_name")
    }

    override fun initDataAndListeners() {
        // ivClosed can be null, in which case no close handler is attached.
        ivClosed?.setOnClickListener {
            dataDialog.popup()
        }

        // The presenter decides whether a password change is allowed and calls back
        // checkCanModifyPasswordResult only when it is.
        RxView.clicks(btnModifyPassword).compose(CommonViewBinder.onThrottleViewClick())
                .subscribe(generateDefaultClickableObserver { typedPresenter.checkCanModifyPassword() })

        RxView.clicks(btnChangeMobile).compose(CommonViewBinder.onThrottleViewClick())
                .subscribe(generateDefaultClickableObserver {
                    // The verify screen is pushed on top of this one, so closing it returns here.
                    dataDialog.initViewAndAddToStack(
                            VerifyMobileViewBinder(dataDialog,
                                    object : VerifyMobileViewBinder.OnVerifyMobileResultListener {
                                        override fun onVerifySuccess() {

                                        }
                                    }
                            )
                    )
                })

        // RealNameAuthViewBinder is pushed with both flags set to true.
        RxView.clicks(btnRealNameAuth).compose(CommonViewBinder.onThrottleViewClick())
                .subscribe(generateDefaultClickableObserver { dataDialog.initViewAndAddToStack(RealNameAuthViewBinder(dataDialog, true, true)) })

        RxView.clicks(btnLogout).compose(CommonViewBinder.onThrottleViewClick())
                .subscribe(generateDefaultClickableObserver {
                    // Without a context nothing is broadcast, so the tap is silently ignored.
                    context ?: return@generateDefaultClickableObserver
                    LocalBroadcastManager.getInstance(context!!).sendBroadcast(Intent("ST_ACTION_LOGOUT"))
                })

        // The name is read from the same ST_SP_USER_NAME preference that VerifyMobilePresenter
        // sends, and defaults to an empty string.
        tvUserName.text = "当前账号：${GameSDKHelper.spUtil.getString("ST_SP_USER_NAME", "")}"
    }

    /**
     * Called by the presenter with the stored account. mobile may be null and is passed through
     * unchanged.
     */
    fun checkCanModifyPasswordResult(userName: String, mobile: String?) {
        dataDialog.initViewAndAddToStack(ModifyPasswordViewBinder(userName, mobile, dataDialog))
    }

}
