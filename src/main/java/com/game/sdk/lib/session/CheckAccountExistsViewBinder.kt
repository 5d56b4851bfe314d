/*
 * Dialog view where the user types an account name. The submit button stays disabled until the
 * name is longer than three characters, and throttled submit clicks go to
 * CheckAccountExistsPresenter. A positive result pops this view and pushes
 * ModifyPasswordViewBinder for the same name; a negative one shows a message and keeps the view
 * open.
 */
package com.game.sdk.lib.session

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import com.game.sdk.lib.R
import com.game.sdk.lib.mvp.CommonPresenter
import com.game.sdk.lib.mvp.CommonViewBinder
import com.game.sdk.lib.util.RxView
import com.game.sdk.lib.widget.SDKGlobalDataDialog

/**
 * 判断账号是否存在
 */
class CheckAccountExistsViewBinder(dataDialog: SDKGlobalDataDialog) :
    CommonViewBinder(dataDialog) {
    private lateinit var etUserName: EditText
    private lateinit var btnSubmit: Button

    /**
     * Created lazily on first use, so createPresenter and the submit handler share one instance.
     */
    private val typedPresenter: CheckAccountExistsPresenter by lazy {
        CheckAccountExistsPresenter(this)
    }

    init {
        // Reads etUserName and btnSubmit, so initView must already have assigned them; otherwise
        // the lateinit access throws.
        initDataAndListeners()
    }

    override fun createPresenter(): CommonPresenter<*> =
        typedPresenter

    override fun getResourceLayout(): Int =
        R.layout.st_view_dialog_check_account_exists

    override fun initView() {
        // A missing view fails at once with its id in the message, rather than with a later
        // lateinit error.
        etUserName = findViewById(R.id.et_sdk_check_account_exists_username) as EditText?
            ?: throw IllegalStateException("Missing view: et_sdk_check_account_exists_username")
        btnSubmit = findViewById(R.id.btn_sdk_check_account_exists_submit) as Button?
            ?: throw IllegalStateException("Missing view: btn_sdk_check_account_exists_submit")
    }

    override fun initDataAndListeners() {
        ivBack?.also { iv ->
            RxView.clicks(iv)
                .compose(onThrottleViewClick())
                .subscribe(generateDefaultClickableObserver {
                    dataDialog.popup()
                })
        }
        etUserName.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The length must exceed 3: "abc" leaves the button disabled and "abcd" enables
                // it; a null sequence counts as 0.
                btnSubmit.isEnabled = (s?.length ?: 0) > 3
            }
        })
        RxView.clicks(btnSubmit)
            .compose(onThrottleViewClick())
            .subscribe(generateDefaultClickableObserver {
                typedPresenter.checkUserNameExists(etUserName.text.toString())
            })
    }

    /**
     * 检查账号是否存在的结果
     */
    fun onCheckUserNameResult(userName: String, isBindMobile: Boolean) {
        // A false flag also covers a failed or null response, and in that case the user stays on
        // this view.
        if(!isBindMobile) {
            showMessage("当前账号未绑定手机号，请联系客服")
            return
        }
        dataDialog.popup()
        dataDialog.initViewAndAddToStack(ModifyPasswordViewBinder(userName, dataDialog = dataDialog))
    }
}
