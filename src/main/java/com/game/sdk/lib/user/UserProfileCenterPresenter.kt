/*
 * Decides whether password change may proceed by asking the server about the saved user name. On a
 * successful reply it passes the saved name and phone to the binder; on any other reply it shows a
 * message asking the user to bind a phone.
 */
package com.game.sdk.lib.user

import com.game.sdk.lib.GameSDKHelper
import com.game.sdk.lib.mvp.CommonPresenter
import com.game.sdk.lib.network.HttpManager
import com.game.sdk.lib.util.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 个人中心界面相关Presenter
 */
class UserProfileCenterPresenter(binder: UserProfileCenterViewBinder) : CommonPresenter<UserProfileCenterViewBinder>(binder) {
    /**
     * 检查一下当前账号是否绑定了手机号，未绑定手机号不能修改密码
     */
    fun checkCanModifyPassword() {
        val userName = GameSDKHelper.spUtil.getString("ST_SP_USER_NAME")
        val phone = GameSDKHelper.spUtil.getString("ST_SP_USER_MOBILE")
        // Only userName goes to the server; phone is read locally and forwarded unchanged.
        // waitLoadingTransformer is applied after observeOn, to the stream that already delivers
        // on the main thread.
        HttpManager.getInstance().checkUserNameExists(userName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(Utils.waitLoadingTransformer())
                .subscribe(generateDefaultNetObserver { response ->
                    if (response != null && response.isSuccess) {
                        binder.checkCanModifyPasswordResult(userName, phone)
                    } else {
                        showMessage("当前账号未绑定手机号，请先绑定手机号后再进行操作")
                    }
                })
    }

    override fun onClosed() {}
}
