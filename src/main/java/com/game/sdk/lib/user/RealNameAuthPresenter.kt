/*
 * Sends the typed name and ID number for real-name verification and hands the reply to the shared
 * session handler onRealNameResponseResult.
 */
package com.game.sdk.lib.user

import com.game.sdk.lib.bean.RealNameResponse
import com.game.sdk.lib.network.HttpManager
import com.game.sdk.lib.session.CommonSessionPresenter
import com.game.sdk.lib.util.LoadingUtil
import com.game.sdk.lib.util.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.LinkedHashMap

/**
 * 实名认证相关Presenter
 */
class RealNameAuthPresenter(binder: RealNameAuthViewBinder) : CommonSessionPresenter<RealNameAuthViewBinder>(binder) {

    /**
     * 开始进行实名认证
     */
    fun doRealNameAuth(name: String, idCard: String) {
        val map = LinkedHashMap<String, String>()
        map["idCard"] = idCard
        map["trueName"] = name
        LoadingUtil.getInstance().showLoading("实名认证中，请稍后...")
        // The loading message shows first; the request runs on the io scheduler and its response
        // arrives on the main thread, where it goes to onRealNameResponseResult with false as the
        // second argument.
        HttpManager.getInstance().approveTrueName(map)
                .compose(Utils.transformRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(generateDefaultNetObserver(true) { response: RealNameResponse? -> onRealNameResponseResult(response!!, false) })
    }
}
