/*
 * Renders the real-name verification dialog in one of two states: a form with name and ID fields,
 * or a success panel filled from saved preferences. Constructor arguments fix which state shows,
 * whether the back arrow appears and which user the presenter holds. The init block wires
 * everything once, so initView must already have bound the lateinit views. Submitting sends the
 * typed text to RealNameAuthPresenter, and either back control closes the dialog through
 * dataDialog.popup().
 */
package com.game.sdk.lib.user

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.game.sdk.lib.GameSDKHelper
import com.game.sdk.lib.R
import com.game.sdk.lib.bean.UserResponse
import com.game.sdk.lib.mvp.CommonPresenter
import com.game.sdk.lib.session.CommonSessionPresenter
import com.game.sdk.lib.session.CommonSessionViewBinder
import com.game.sdk.lib.util.RxView
import com.game.sdk.lib.widget.SDKGlobalDataDialog

/**
 * 实名认证提示页面渲染器
 */
class RealNameAuthViewBinder(
        dataDialog: SDKGlobalDataDialog,
        /**
         * true显示返回按钮，false不显示返回按钮
         */
        private val isBackShown: Boolean = false,
        /**
         * 是否显示成功界面
         */
        private val isShownSuccess: Boolean = false,
        /**
         * 当前登录用户
         */
        private val loginUser: UserResponse? = null
) : CommonSessionViewBinder(dataDialog) {

    private lateinit var tvDesc: TextView
    private lateinit var etName: EditText
    private lateinit var etIdCard: EditText
    private lateinit var btnSubmit: Button
    private lateinit var clRealNameLayout: ConstraintLayout
    private lateinit var btnBack: Button
    private lateinit var clRealNameAuthSuccessLayout: ConstraintLayout
    private lateinit var tvRealName: TextView
    private lateinit var tvRealCode: TextView

    /**
     * Created on first access; createPresenter and getSessionPresenter both return this same
     * instance, so the base class sees a single presenter.
     */
    private val typedPresenter: RealNameAuthPresenter by lazy { RealNameAuthPresenter(this@RealNameAuthViewBinder) }

    init {
        // Runs during construction, after the primary-constructor properties are set; any view
        // that initView has not yet bound would throw UninitializedPropertyAccessException here.
        initDataAndListeners()
    }

    override fun createPresenter(): CommonPresenter<*> {
        return typedPresenter
    }

    override fun getSessionPresenter(): CommonSessionPresenter<*> {
        return typedPresenter
    }

    override fun getResourceLayout(): Int {
        return R.layout.st_view_dialog_real_name_auth
    }

    override fun initView() {
        // Each lookup throws IllegalStateException naming the id when the layout lacks that view,
        // so a missing view fails at binding time rather than at first use.
        tvDesc = findViewById<TextView>(R.id.tv_sdk_real_name_auth_desc) ?: error("Missing view: tv_sdk_real_name_auth_desc")
        etName = findViewById<EditText>(R.id.et_sdk_real_name_auth_name) ?: error("Missing view: et_sdk_real_name_auth_name")
        etIdCard = findViewById<EditText>(R.id.et_sdk_real_name_auth_id_card) ?: error("Missing view: et_sdk_real_name_auth_id_card")
        btnSubmit = findViewById<Button>(R.id.btn_sdk_real_name_auth_submit) ?: error("Missing view: btn_sdk_real_name_auth_submit")
        clRealNameLayout = findViewById<ConstraintLayout>(R.id.cl_sdk_real_name_layout) ?: error("Missing view: cl_sdk_real_name_layout")
        btnBack = findViewById<Button>(R.id.btn_sdk_real_name_auth_back) ?: error("Missing view: btn_sdk_real_name_auth_back")
        clRealNameAuthSuccessLayout = findViewById<ConstraintLayout>(R.id.cl_sdk_real_name_auth_success_layout) ?: error("Missing view: cl_sdk_real_name_auth_success_layout")
        tvRealName = findViewById<TextView>(R.id.tv_sdk_real_name) ?: error("Missing view: tv_sdk_real_name")
        tvRealCode = findViewById<TextView>(R.id.tv_sdk_real_code) ?: error("Missing view: tv_sdk_real_code")
    }

    override fun initDataAndListeners() {
        // 处理登录用户的问题
        typedPresenter.loginUser = loginUser

        // 如果是显示返回按钮的
        if (isBackShown && ivBack != null) {
            // The back arrow is only ever made visible here, never hidden, so when isBackShown is
            // false it keeps the visibility the layout gives it.
            ivBack!!.visibility = View.VISIBLE
        }

        // 根据isShownSuccess显示对应的界面
        if (isShownSuccess) {
            clRealNameAuthSuccessLayout.visibility = View.VISIBLE
            clRealNameLayout.visibility = View.GONE
            // Both values fall back to an empty string when nothing is saved, so the success panel
            // then shows blank fields.
            val name = GameSDKHelper.spUtil.getString("ST_SP_USER_TRUE_NAME", "")
            val idCard = GameSDKHelper.spUtil.getString("ST_SP_USER_ID_CARD", "")
            tvRealName.text = name
            tvRealCode.text = idCard
        } else {
            clRealNameAuthSuccessLayout.visibility = View.GONE
            clRealNameLayout.visibility = View.VISIBLE
        }

        //添加事件监听
        if (ivBack != null) {
            // ivBack and btnBack both close the dialog; each click passes through
            // onThrottleViewClick first.
            RxView.clicks(ivBack!!)
                    .compose(onThrottleViewClick())
                    .subscribe(generateDefaultClickableObserver { dataDialog.popup() })
        }
        RxView.clicks(btnBack)
                .compose(onThrottleViewClick())
                .subscribe(generateDefaultClickableObserver { dataDialog.popup() })

        // Each watcher pairs its own new text with the other field's current text, so the submit
        // button follows both fields whichever one is edited.
        etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                setButtonEnable(s.toString(), etIdCard.text.toString())
            }
        })
        etIdCard.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                setButtonEnable(etName.text.toString(), s.toString())
            }
        })
        // The raw text, spaces included, is sent; no check on the ID number's format happens here.
        RxView.clicks(btnSubmit)
                .compose(onThrottleViewClick())
                .subscribe(generateDefaultClickableObserver { typedPresenter.doRealNameAuth(etName.text.toString(), etIdCard.text.toString()) })
    }

    private fun setButtonEnable(trueName: String, idCard: String) {
        // Enabled only when both strings are non-empty: name "A" with an empty ID gives false,
        // while a single space counts as non-empty and enables it.
        btnSubmit.isEnabled = TextUtils.isEmpty(trueName) != true && TextUtils.isEmpty(idCard) != true
    }

    /**
     * Shows the form without the back arrow and hands the given user to the presenter.
     */
    constructor(dataDialog: SDKGlobalDataDialog, loginUser: UserResponse) : this(dataDialog, false, false, loginUser)

    /**
     * @param dataDialog
     * @param isBackShown true显示返回按钮，false不显示返回按钮
     */
    constructor(dataDialog: SDKGlobalDataDialog, isBackShown: Boolean) : this(dataDialog, isBackShown, false, null)

    /**
     * @param dataDialog
     * @param isBackShown true显示返回按钮，false不显示返回按钮
     * @param isShownSuccess true显示成功页面
     */
    constructor(dataDialog: SDKGlobalDataDialog, isBackShown: Boolean, isShownSuccess: Boolean) : this(dataDialog, isBackShown, isShownSuccess, null)
}
