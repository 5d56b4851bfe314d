/*
 * Turns a chosen pay type into a server order request and hands the returned pay parameters to
 * OrderPayUtil, which starts the matching payment flow; the view binder calls doOrderPay once per
 * tap.
 */
package com.game.sdk.lib.order

import com.game.sdk.lib.bean.OrderPayInfo
import com.game.sdk.lib.mvp.CommonPresenter
import com.game.sdk.lib.network.HttpManager
import com.game.sdk.lib.sdk_pay.OrderPayUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.LinkedHashMap

class OrderPayPresenter(binder: OrderPayViewBinder) : CommonPresenter<OrderPayViewBinder>(binder) {

    fun doOrderPay(orderPayInfo: OrderPayInfo, payType: Int) {
        val map = LinkedHashMap<String, Any>()
        map["payType"] = payType
        map["money"] = orderPayInfo.money
        map["platformServerId"] = orderPayInfo.serverId
        map["stpoint"] = "sdk|version:1.0.0"
        // The request runs on an io thread, and the result callback runs on the main thread.
        HttpManager.getInstance()
            .generateOrder(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(generateDefaultNetObserver({ baseResponse ->
                OrderPayUtil.getInstance().onOrderPayParamsResult(payType, baseResponse.entity)
            }))
    }

}
