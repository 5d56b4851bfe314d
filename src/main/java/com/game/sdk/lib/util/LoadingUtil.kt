/*
 * Keeps a reference to the latest loading popup, built on the SDK context so that taps outside it
 * do not close it.
 */
package com.game.sdk.lib.util

import com.game.sdk.lib.GameSDKHelper
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

object LoadingUtil {
    private var loadingDialog: BasePopupView? = null

    @JvmStatic
    fun getInstance(): LoadingUtil = this

    fun showLoading() {
        // Closes any earlier popup before the reference is overwritten. A popup that has already
        // stopped showing keeps its old reference until this line replaces it.
        dismiss()
        loadingDialog = XPopup.Builder(GameSDKHelper.getInstance().getContext())
                .dismissOnTouchOutside(false)
                .asLoading()
                .show()
    }

    fun showLoading(title: String) {
        dismiss()
        loadingDialog = XPopup.Builder(GameSDKHelper.getInstance().getContext()).dismissOnTouchOutside(false).asLoading().setTitle(title).show()
    }

    fun dismiss() {
        // Only a dialog that is still showing is dismissed and released
        loadingDialog?.takeIf { it.isShow() }?.let {
            it.smartDismiss()
            loadingDialog = null
        }
    }
}
