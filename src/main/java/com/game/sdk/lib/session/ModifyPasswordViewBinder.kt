/*
 * Builds the password-change dialog view: it looks up its fields, enables the captcha and submit
 * controls as text changes, and passes taps to ModifyPasswordPresenter. When an 11-digit mobile is
 * given, the mobile field is locked and shows the masked number from Utils.phoneSecrecy, but
 * getUserMobile still returns the real number. The presenter calls back with onCaptchaTimeChange
 * for the countdown label and with onModifyPasswordSuccess, which broadcasts a local logout.
 * initDataAndListeners reads the lateinit views, so initView has to have assigned them before the
 * init block calls it.
 */
package com.game.sdk.lib.session

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.game.sdk.lib.R
import com.game.sdk.lib.mvp.CommonPresenter
import com.game.sdk.lib.mvp.CommonViewBinder
import com.game.sdk.lib.util.RxView
import com.game.sdk.lib.util.Utils
import com.game.sdk.lib.widget.SDKGlobalDataDialog

class ModifyPasswordViewBinder @JvmOverloads constructor(
        private val userName: String, // 用户名
        private val userMobile: String? = null, // 用户手机号，可为空
        dataDialog: SDKGlobalDataDialog
) : CommonViewBinder(dataDialog) {

    /**
     * The binder creates one presenter lazily and returns it from createPresenter; the click
     * handlers use the same instance.
     */
    private val typedPresenter: ModifyPasswordPresenter by lazy { ModifyPasswordPresenter(this) }

    override fun createPresenter(): CommonPresenter<*> = typedPresenter

    private lateinit var etMobile: EditText
    private lateinit var etCaptcha: EditText
    private lateinit var tvGetCaptcha: TextView

    private lateinit var etPassword: EditText
    private lateinit var ivPasswordShown: ImageView
    private lateinit var etPasswordConfirm: EditText
    private lateinit var ivPasswordConfirmShown: ImageView

    private lateinit var btnSubmit: Button

    init {
        initDataAndListeners()
    }

    override fun getResourceLayout(): Int = R.layout.st_view_dialog_modify_password

    override fun initView() {
        // Each lookup throws IllegalStateException naming the id if the layout does not have that
        // view, rather than leaving a lateinit unset.
        etMobile = findViewById<EditText>(R.id.et_sdk_forget_password_mobile)
                ?: error("Missing view: et_sdk_forget_password_mobile")
        etCaptcha = findViewById<EditText>(R.id.et_sdk_forget_password_captcha)
                ?: error("Missing view: et_sdk_forget_password_captcha")
        tvGetCaptcha = findViewById<TextView>(R.id.tv_sdk_forget_password_get_captcha)
                ?: error("Missing view: tv_sdk_forget_password_get_captcha")
        etPassword = findViewById<EditText>(R.id.et_sdk_forget_password)
                ?: error("Missing view: et_sdk_forget_password")
        ivPasswordShown = findViewById<ImageView>(R.id.iv_sdk_forget_password_hidden)
                ?: error("Missing view: iv_sdk_forget_password_hidden")
        etPasswordConfirm = findViewById<EditText>(R.id.et_sdk_forget_password_confirm)
                ?: error("Missing view: et_sdk_forget_password_confirm")
        ivPasswordConfirmShown = findViewById<ImageView>(R.id.iv_sdk_forget_password_confirm_hidden)
                ?: error("Missing view: iv_sdk_forget_password_confirm_hidden")
        btnSubmit = findViewById<Button>(R.id.btn_sdk_forget_password_submit)
                ?: error("Missing view: btn_sdk_forget_password_submit")
    }

    override fun initDataAndListeners() {
        // ivBack may be null; when it is present, a throttled tap closes the dialog with popup().
        ivBack?.let {
            RxView.clicks(it)
                    .compose(onThrottleViewClick())
                    .subscribe(generateDefaultClickableObserver { dataDialog.popup() })
        }

        // The title is changed only when a mobile was passed in; otherwise the layout's own title
        // stays.
        if (!TextUtils.isEmpty(userMobile)) {
            tvTitle?.text = "修改密码"
        }

        // One watcher is shared by the captcha and both password fields, so any edit to them
        // rechecks whether submit is allowed.
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                switchButtonEnable()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        }
        etMobile.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The captcha button is enabled only at exactly 11 characters, the same length the
                // presenter requires before it sends a request.
                tvGetCaptcha.isEnabled = (s != null && s.length == 11)
                switchButtonEnable()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
        etCaptcha.addTextChangedListener(textWatcher)
        etPassword.addTextChangedListener(textWatcher)
        etPasswordConfirm.addTextChangedListener(textWatcher)

        // The watchers are added before this setText, so the prefill fires them and the button
        // states are worked out for the masked text.
        if (!TextUtils.isEmpty(userMobile) && userMobile?.length == 11) {
            etMobile.isEnabled = false
            etMobile.setText(Utils.phoneSecrecy(userMobile))
        }

        RxView.clicks(ivPasswordShown)
                .compose(onThrottleViewClick())
                .subscribe(generateDefaultClickableObserver {
                    Utils.showOrHidePassword(ivPasswordShown, etPassword)
                })

        RxView.clicks(ivPasswordConfirmShown)
                .compose(onThrottleViewClick())
                .subscribe(generateDefaultClickableObserver {
                    Utils.showOrHidePassword(ivPasswordConfirmShown, etPasswordConfirm)
                })

        // Taps are throttled, and the presenter also ignores repeats during a countdown.
        RxView.clicks(tvGetCaptcha)
                .compose(onThrottleViewClick())
                .subscribe(generateDefaultClickableObserver {
                    val mobile = getUserMobile()
                    typedPresenter.doGetCaptcha(mobile, userName)
                })

        RxView.clicks(btnSubmit)
                .compose(onThrottleViewClick())
                .subscribe(generateDefaultClickableObserver {
                    val captcha = etCaptcha.text.toString()
                    val password = etPassword.text.toString()
                    val passwordConfirm = etPasswordConfirm.text.toString()
                    typedPresenter.doModifyPassword(userName, captcha, password, passwordConfirm)
                })
    }

    /**
     * Any negative time resets the label; the presenter sends -1 when the countdown completes.
     */
    fun onCaptchaTimeChange(time: Long) {
        if (time >= 0) {
            tvGetCaptcha.text = "${time}秒"
        } else {
            tvGetCaptcha.text = "获取验证码"
        }
    }

    private fun switchButtonEnable() {
        val mobile = getUserMobile()
        val captcha = etCaptcha.text.toString()
        val password = etPassword.text.toString()
        val passwordConfirm = etPasswordConfirm.text.toString()
        // Submit is enabled only when all four values are non-empty; their content is checked
        // later by the presenter.
        btnSubmit.isEnabled = !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(captcha) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(passwordConfirm)
    }

    // 获取手机号码（传入的手机号码或者自己输入的手机号码）
    private fun getUserMobile(): String {
        // With a passed-in 11-digit number this returns it unmasked, because the field itself only
        // holds the masked text.
        return if (!TextUtils.isEmpty(userMobile) && userMobile?.length == 11) {
            userMobile
        } else {
            etMobile.text.toString()
        }
    }

    fun onModifyPasswordSuccess() {
        showMessage("密码修改成功，请重新登录")
        // The message is shown first; if context is null, the elvis return skips the logout
        // broadcast.
        LocalBroadcastManager.getInstance(context ?: return).sendBroadcast(Intent("ST_ACTION_LOGOUT"))
    }
}
