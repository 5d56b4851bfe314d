/*
 * Drives the SDK login dialog, which logs in either with account and password or with mobile
 * number and captcha. The init block wires the listeners, fills in saved credentials, builds the
 * agreement line with its links, and restores the last login mode and the agreement state. User
 * actions go to LoginPresenter, which reports back through onLoginStateChangeResult,
 * onCaptchaTimeChange and onCaptchaGetSuccess to update the views. The submit button's enabled
 * state is worked out again from the active mode's two fields whenever any field or the mode
 * changes.
 */
package com.game.sdk.lib.session

import android.graphics.Color
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.Group

import com.game.sdk.lib.GameSDKHelper
import com.game.sdk.lib.R
import com.game.sdk.lib.activity.PayWebViewActivity
import com.game.sdk.lib.mvp.CommonPresenter
import com.game.sdk.lib.mvp.CommonViewBinder
import com.game.sdk.lib.util.ProtocolType
import com.game.sdk.lib.util.RxView
import com.game.sdk.lib.util.StConstants
import com.game.sdk.lib.util.Utils
import com.game.sdk.lib.widget.SDKGlobalDataDialog

class LoginViewBinder(dataDialog: SDKGlobalDataDialog) : CommonSessionViewBinder(dataDialog) {
    /**
     * Both createPresenter and getSessionPresenter return this one lazily created instance, so the
     * base class and this binder share the same presenter state.
     */
    private val typedPresenter: LoginPresenter by lazy { LoginPresenter(this) }

    /**
     * confirmText is searched for the next three strings to place link spans, so they are only
     * linked when they appear in it word for word.
     */
    private val confirmText = dataDialog.context.getString(R.string.login_confirm_text)
    private val protocolText = dataDialog.context.getString(R.string.protocol_text)
    private val privacyText = dataDialog.context.getString(R.string.privacy_text)
    private val thirdSdkText = dataDialog.context.getString(R.string.third_sdk_text)

    /**
     * Saved name and mobile come from shared preferences and are used only to fill in the fields
     * when the dialog opens.
     */
    private val userName = GameSDKHelper.spUtil.getString("ST_SP_USER_NAME")
    private val mobile = GameSDKHelper.spUtil.getString("ST_SP_USER_MOBILE")
    private val password = Utils.openSavedPassword()

    /**
     * Agreement checkbox state: it is toggled by cbConfirm, reset from
     * GameSDKHelper.privacyCheckState at the end of initDataAndListeners, and must be true before
     * submit reaches the presenter.
     */
    private var isChecked = false

    /**
     * initDataAndListeners reads the lateinit views, so initView must already have run by the time
     * this block executes.
     */
    init {
        initDataAndListeners()
    }

    override fun createPresenter(): CommonPresenter<*> = typedPresenter

    override fun getSessionPresenter(): CommonSessionPresenter<*> = typedPresenter

    override fun getResourceLayout(): Int = R.layout.st_view_dialog_login

    private lateinit var gpLoginByPasswordGroup: Group
    private lateinit var etLoginUserName: EditText
    private lateinit var etLoginPassword: EditText
    private lateinit var ivPasswordHidden: ImageView
    private lateinit var tvForgetPassword: TextView
    private lateinit var gpLoginByMobileGroup: Group
    private lateinit var etLoginMobile: EditText
    private lateinit var etLoginCaptcha: EditText
    private lateinit var tvLoginGetCaptcha: TextView
    private lateinit var cbConfirm: ImageView
    private lateinit var tvConfirm: TextView
    private lateinit var btnLoginSubmit: Button

    private lateinit var tvLoginByMobile: TextView
    private lateinit var tvRegister: TextView
    private lateinit var tvAuthLogin: TextView

    /**
     * Each lookup throws IllegalStateException naming the missing id, so a layout without one of
     * these views fails here at binding time.
     */
    override fun initView() {
        gpLoginByPasswordGroup = findViewById(R.id.gp_sdk_login_by_password) as Group?
            ?: throw IllegalStateException("Missing view: gp_sdk_login_by_password")
        etLoginUserName = findViewById(R.id.et_sdk_login_user_name) as EditText?
            ?: throw IllegalStateException("Missing view: et_sdk_login_user_name")
        etLoginPassword = findViewById(R.id.et_sdk_login_password) as EditText?
            ?: throw IllegalStateException("Missing view: et_sdk_login_password")
        ivPasswordHidden = findViewById(R.id.iv_sdk_login_password_hidden) as ImageView?
            ?: throw IllegalStateException("Missing view: iv_sdk_login_password_hidden")
        tvForgetPassword = findViewById(R.id.tv_sdk_login_forget_password) as TextView?
            ?: throw IllegalStateException("Missing view: tv_sdk_login_forget_password")
        gpLoginByMobileGroup = findViewById(R.id.gp_sdk_login_by_mobile) as Group?
            ?: throw IllegalStateException("Missing view: gp_sdk_login_by_mobile")
        etLoginMobile = findViewById(R.id.et_sdk_login_mobile) as EditText?
            ?: throw IllegalStateException("Missing view: et_sdk_login_mobile")
        etLoginCaptcha = findViewById(R.id.et_sdk_login_captcha) as EditText?
            ?: throw IllegalStateException("Missing view: et_sdk_login_captcha")
        tvLoginGetCaptcha = findViewById(R.id.tv_sdk_login_get_captcha) as TextView?
            ?: throw IllegalStateException("Missing view: tv_sdk_login_get_captcha")
        cbConfirm = findViewById(R.id.cb_sdk_confirm) as ImageView?
            ?: throw IllegalStateException("Missing view: cb_sdk_confirm")
        tvConfirm = findViewById(R.id.tv_sdk_confirm) as TextView?
            ?: throw IllegalStateException("Missing view: tv_sdk_confirm")
        btnLoginSubmit = findViewById(R.id.btn_sdk_login_submit) as Button?
            ?: throw IllegalStateException("Missing view: btn_sdk_login_submit")
        tvLoginByMobile = findViewById(R.id.tv_sdk_login_by_mobile) as TextView?
            ?: throw IllegalStateException("Missing view: tv_sdk_login_by_mobile")
        tvRegister = findViewById(R.id.tv_sdk_login_register) as TextView?
            ?: throw IllegalStateException("Missing view: tv_sdk_login_register")
        tvAuthLogin = findViewById(R.id.tv_sdk_login_auth) as TextView?
            ?: throw IllegalStateException("Missing view: tv_sdk_login_auth")
    }

    override fun initDataAndListeners() {
        // One watcher is shared by username, password and captcha, and it re-evaluates the submit
        // button on every edit.
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkLoginButtonEnable()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        }

        etLoginUserName.addTextChangedListener(textWatcher)
        etLoginPassword.addTextChangedListener(textWatcher)
        etLoginMobile.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The captcha button is enabled only at exactly 11 characters: 10 disables it, 11
                // enables it, and 12 disables it again.
                tvLoginGetCaptcha.isEnabled = s?.length == 11
                checkLoginButtonEnable()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        etLoginCaptcha.addTextChangedListener(textWatcher)

        // These fields are filled only after the watchers are attached, so the watchers fire and
        // the submit and captcha buttons match the restored text.
        etLoginUserName.setText(userName)
        etLoginMobile.setText(mobile)
        etLoginPassword.setText(password)

        val spannableString = SpannableStringBuilder(confirmText)

        //协议、隐私策略、SDK
        if (GameSDKHelper.getInstance().hasProtocolContent()) {
            // Each phrase is found by its first occurrence; a missing phrase gives -1 and gets no
            // span. A span covers [index, index + length), e.g. index 7 with a 4-char phrase links
            // chars 7 to 10.
            var index = confirmText.indexOf(protocolText)
            if (index >= 0) {
                spannableString.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // If the binder's context is gone, the tap is ignored instead of starting
                        // the web page.
                        val context = context ?: return
                        PayWebViewActivity.start(context, ProtocolType.UserProtocol)
                    }
                }, index, index + protocolText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            index = confirmText.indexOf(privacyText)
            if (index >= 0) {
                spannableString.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val context = context ?: return
                        PayWebViewActivity.start(context, ProtocolType.Privacy)
                    }
                }, index, index + privacyText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            index = confirmText.indexOf(thirdSdkText)
            if (index >= 0) {
                spannableString.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val context = context ?: return
                        PayWebViewActivity.start(context, ProtocolType.SDK)
                    }
                }, index, index + thirdSdkText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        // The colour runs from offset 2 to the end, leaving the first two characters uncoloured
        // and overlapping any link spans. confirmText therefore needs at least 2 characters, or
        // setSpan throws.
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#D9A45C")), 2, confirmText.length, 0) // 字体颜色
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        tvConfirm.movementMethod = LinkMovementMethod.getInstance()
        tvConfirm.text = spannableString

        // Every click stream is throttled through onThrottleViewClick before its handler runs,
        // which damps repeated taps.
        RxView.clicks(tvForgetPassword).compose(CommonViewBinder.onThrottleViewClick())
            .subscribe(generateDefaultClickableObserver {
                dataDialog.initViewAndAddToStack(CheckAccountExistsViewBinder(dataDialog))
            })

        RxView.clicks(ivPasswordHidden).compose(CommonViewBinder.onThrottleViewClick())
            .subscribe(generateDefaultClickableObserver {
                Utils.showOrHidePassword(ivPasswordHidden, etLoginPassword)
            })

        RxView.clicks(tvLoginGetCaptcha).compose(CommonViewBinder.onThrottleViewClick())
            .subscribe(generateDefaultClickableObserver {
                // Sends whatever the mobile field holds. The button is only enabled at 11
                // characters, so this is normally an 11-character value.
                typedPresenter.getLoginCaptcha(etLoginMobile.text.toString())
            })

        RxView.clicks(cbConfirm).compose(CommonViewBinder.onThrottleViewClick())
            .subscribe(generateDefaultClickableObserver {
                // The flag and the icon flip together so the drawable always matches isChecked.
                isChecked = !isChecked
                cbConfirm.setImageResource(if (isChecked) R.drawable.st_ic_checkbox_checked else R.drawable.st_ic_checkbox_normal)
            })

        RxView.clicks(btnLoginSubmit).compose(CommonViewBinder.onThrottleViewClick())
            .subscribe(generateDefaultClickableObserver {
                // With the agreement unchecked, a toast quoting confirmText is shown and no login
                // request is made.
                if (!isChecked) {
                    Toast.makeText(rootView?.context, "请勾选$confirmText", Toast.LENGTH_SHORT).show()
                    return@generateDefaultClickableObserver
                }
                // All four fields are read, but only the pair for the presenter's current mode is
                // sent.
                val userName = etLoginUserName.text.toString()
                val password = etLoginPassword.text.toString()
                val mobile = etLoginMobile.text.toString()
                val captcha = etLoginCaptcha.text.toString()
                if (typedPresenter.isLoginByPassword()) {
                    typedPresenter.doLoginByPassword(userName, password)
                } else {
                    typedPresenter.doLoginByMobile(mobile, captcha)
                }
            })

        RxView.clicks(tvLoginByMobile).compose(CommonViewBinder.onThrottleViewClick())
            .subscribe(generateDefaultClickableObserver {
                typedPresenter.switchLoginState()
            })

        RxView.clicks(tvRegister).compose(CommonViewBinder.onThrottleViewClick())
            .subscribe(generateDefaultClickableObserver {
                dataDialog.initViewAndAddToStack(RegisterViewBinder(dataDialog))
            })

        // The default is ST_LOGIN_BY_PASSWORD, so a missing preference leaves the mode alone; any
        // other stored value toggles the mode once.
        if (GameSDKHelper.spUtil.getInt("ST_SP_LAST_LOGIN_TYPE", StConstants.ST_LOGIN_BY_PASSWORD) != StConstants.ST_LOGIN_BY_PASSWORD) {
            typedPresenter.switchLoginState()
        }
        // This overwrites any earlier toggle. Only the checked icon is set here; when false, the
        // icon stays as the layout defines it.
        isChecked = GameSDKHelper.privacyCheckState
        if (isChecked) {
            cbConfirm.setImageResource(R.drawable.st_ic_checkbox_checked)
        }
    }

    /**
     * Only the active mode's two fields count. For example, in mobile mode with the mobile filled
     * and the captcha empty the button stays disabled, even if username and password are filled.
     */
    private fun checkLoginButtonEnable() {
        val userName = etLoginUserName.text
        val password = etLoginPassword.text
        val mobile = etLoginMobile.text
        val captcha = etLoginCaptcha.text
        if (typedPresenter.isLoginByPassword()) {
            btnLoginSubmit.isEnabled = !(TextUtils.isEmpty(userName) || TextUtils.isEmpty(password))
        } else {
            btnLoginSubmit.isEnabled = !(TextUtils.isEmpty(mobile) || TextUtils.isEmpty(captcha))
        }
    }

    /**
     * Zero or more shows the seconds left, so 0 shows "0秒". A negative time restores the request
     * label.
     */
    override fun onCaptchaTimeChange(time: Long) {
        if (time >= 0) {
            tvLoginGetCaptcha.text = "${time}秒"
        } else {
            tvLoginGetCaptcha.text = "获取验证码"
        }
    }

    /**
     * The title shows the current mode, while tvLoginByMobile is labelled with the other mode it
     * switches to.
     */
    override fun onLoginStateChangeResult(loginByPassword: Boolean) {
        if (loginByPassword) {
            tvTitle?.text = "账号登录"
            gpLoginByMobileGroup.visibility = View.GONE
            gpLoginByPasswordGroup.visibility = View.VISIBLE
            tvLoginByMobile.text = "手机号登录"
            // Leaving mobile mode clears the captcha so an old code is not kept for the next
            // switch back.
            etLoginCaptcha.setText("")
        } else {
            tvTitle?.text = "手机号登录"
            gpLoginByMobileGroup.visibility = View.VISIBLE
            gpLoginByPasswordGroup.visibility = View.GONE
            tvLoginByMobile.text = "账号登录"
            // tvAuthLogin is hidden in mobile mode, and the password branch never makes it visible
            // again.
            tvAuthLogin.visibility = View.GONE
        }

        // The mode has changed, so the button is re-evaluated against the newly active field pair.
        checkLoginButtonEnable()
    }

    override fun onCaptchaGetSuccess() {
        Utils.showToast("发送成功")
        // Focus moves to the captcha field so the user can type the code just sent.
        etLoginCaptcha.requestFocus()
    }
}
