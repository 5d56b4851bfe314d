/*
 * Sends a user name to HttpManager.checkUserNameExists on the io scheduler, then on the main
 * thread passes that name and a success flag to the binder's onCheckUserNameResult.
 */
package com.game.sdk.lib.session

import com.game.sdk.lib.mvp.CommonPresenter
import com.game.sdk.lib.network.HttpManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 判断账号是否存在
 */
class CheckAccountExistsPresenter(binder: CheckAccountExistsViewBinder) :
    CommonPresenter<CheckAccountExistsViewBinder>(binder) {

    /**
     * 判断账号是否存在
     */
    fun checkUserNameExists(userName: String) {
        // The flag is true only when a response arrived and its isSuccess is set, so a null
        // response yields false.
        HttpManager.getInstance()
            .checkUserNameExists(userName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(generateDefaultNetObserver { response ->
                binder.onCheckUserNameResult(
                    userName,
                    response!=null && response.isSuccess
                )
            })
    }
}
