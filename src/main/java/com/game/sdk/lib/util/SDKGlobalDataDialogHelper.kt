/*
 * Holds one shared SDK dialog and adds screen binders to it for the login, real-name, profile and
 * payment flows. init must run first. The with-methods and contains go through dialogOrThrow, so
 * calling them before init throws IllegalArgumentException, while show, dismiss and remove then do
 * nothing.
 */
package com.game.sdk.lib.util

import android.app.Activity

import com.game.sdk.lib.bean.OrderPayInfo
import com.game.sdk.lib.bean.UserResponse
import com.game.sdk.lib.listener.OnPayCallback
import com.game.sdk.lib.mvp.CommonViewBinder
import com.game.sdk.lib.order.OrderPayViewBinder
import com.game.sdk.lib.session.LoginViewBinder
import com.game.sdk.lib.user.RealNameAuthViewBinder
import com.game.sdk.lib.user.UserProfileCenterViewBinder
import com.game.sdk.lib.widget.SDKGlobalDataDialog

object SDKGlobalDataDialogHelper {
    private const val TAG = "SDKGlobalDataDialogHelp"
    private var globalDataDialog: SDKGlobalDataDialog? = null

    @JvmStatic
    fun getInstance(): SDKGlobalDataDialogHelper = this

    fun init(context: Activity) {
        // The dialog is built only once. Later calls pass the new activity to changeContext
        // instead of building another dialog.
        if (globalDataDialog == null) {
            globalDataDialog = SDKGlobalDataDialog(context)
        }
        globalDataDialog?.changeContext(context)
    }

    fun show() {
        globalDataDialog?.show()
    }

    fun dismiss() {
        globalDataDialog?.dismiss()
    }

    fun remove() {
        globalDataDialog?.remove()
    }

    /**
     * As an operator this allows `SomeBinder::class.java in SDKGlobalDataDialogHelper`.
     */
    operator fun contains(clazz: Class<out CommonViewBinder>): Boolean {
        return dialogOrThrow.contains(clazz)
    }

    fun withLoginType(): SDKGlobalDataDialog {
        val dialog = dialogOrThrow
        // A new binder is made on every call, and the dialog is returned so the caller can chain
        // further calls on it.
        dialog.initViewAndAddToStack(LoginViewBinder(dialog))
        return dialog
    }

    fun withRealNameType(loginUser: UserResponse): SDKGlobalDataDialog {
        val dialog = dialogOrThrow
        dialog.initViewAndAddToStack(RealNameAuthViewBinder(dialog, loginUser))
        return dialog
    }

    fun withUserProfileType(): SDKGlobalDataDialog {
        val dialog = dialogOrThrow
        dialog.initViewAndAddToStack(UserProfileCenterViewBinder(dialog))
        return dialog
    }

    fun withPayType(orderPayInfo: OrderPayInfo, payCallback: OnPayCallback?): SDKGlobalDataDialog {
        val dialog = dialogOrThrow
        dialog.initViewAndAddToStack(OrderPayViewBinder(dialog, orderPayInfo, payCallback))
        return dialog
    }

    private val dialogOrThrow: SDKGlobalDataDialog
        get() = globalDataDialog ?: throw IllegalArgumentException("global data dialog 不能为空")

}
