/*
 * Binds the order-pay dialog: it fills in server, role, price and product text from the
 * OrderPayInfo and turns taps on the Alipay or WeChat views into doOrderPay calls on its
 * presenter. initView looks up the views and the init block then wires data and listeners, so the
 * lateinit fields must already be set when that block runs.
 */
package com.game.sdk.lib.order

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.game.sdk.lib.R
import com.game.sdk.lib.bean.OrderPayInfo
import com.game.sdk.lib.listener.OnPayCallback
import com.game.sdk.lib.mvp.CommonPresenter
import com.game.sdk.lib.mvp.CommonViewBinder
import com.game.sdk.lib.util.StConstants
import com.game.sdk.lib.widget.SDKGlobalDataDialog

class OrderPayViewBinder(dataDialog: SDKGlobalDataDialog, private val orderPayInfo: OrderPayInfo, private val payCallback: OnPayCallback?) : CommonViewBinder(dataDialog) {

    /**
     * Lazy, so one presenter instance serves both createPresenter and the click handlers.
     */
    private val typedPresenter: OrderPayPresenter by lazy { OrderPayPresenter(this) }

    private lateinit var tvServerInfo: TextView
    private lateinit var tvPrice: TextView
    private lateinit var tvGoodsName: TextView

    private lateinit var gpAlipay: Group
    private lateinit var gpWechat: Group

    init {
        initDataAndListeners()
    }

    override fun createPresenter(): CommonPresenter<*> {
        return typedPresenter
    }

    override fun getResourceLayout(): Int {
        return R.layout.st_view_dialog_order_pay
    }

    override fun initView() {
        // Each lookup fails at once with IllegalStateException if the layout lacks the id, instead
        // of leaving a lateinit field unset.
        tvServerInfo = findViewById(R.id.tv_sdk_order_pay_server_info) as TextView?
            ?: throw IllegalStateException("Missing view: tv_sdk_order_pay_server_info")
        tvPrice = findViewById(R.id.tv_sdk_order_pay_price) as TextView?
            ?: throw IllegalStateException("Missing view: tv_sdk_order_pay_price")
        tvGoodsName = findViewById(R.id.tv_sdk_order_pay_goods_name) as TextView?
            ?: throw IllegalStateException("Missing view: tv_sdk_order_pay_goods_name")
        gpAlipay = findViewById(R.id.gp_order_pay_type_alipay) as Group?
            ?: throw IllegalStateException("Missing view: gp_order_pay_type_alipay")
        gpWechat = findViewById(R.id.gp_order_pay_type_wechat) as Group?
            ?: throw IllegalStateException("Missing view: gp_order_pay_type_wechat")
    }

    override fun initDataAndListeners() {

        // A null ivClosed simply gets no close listener.
        ivClosed?.setOnClickListener { dataDialog.popup() }

        // Example: serverName S1 and roleName Hero show as "S1 - Hero".
        tvServerInfo.text = String.format("%s - %s", orderPayInfo.serverName, orderPayInfo.roleName)
        tvPrice.text = String.format("金额：%s元", orderPayInfo.money)
        tvGoodsName.text = orderPayInfo.productName

        // pay type 1: Alipay (a Group takes no clicks: its icon and title do)
        gpAlipay.referencedIds.forEach { findViewById<View>(it)?.setOnClickListener {
            typedPresenter.doOrderPay(orderPayInfo, StConstants.ST_PAY_TYPE_ALIPAY)
        } }

        // pay type 2: WeChat
        gpWechat.referencedIds.forEach { findViewById<View>(it)?.setOnClickListener {
            typedPresenter.doOrderPay(orderPayInfo, StConstants.ST_PAY_TYPE_WECHAT)
        } }

    }
}
