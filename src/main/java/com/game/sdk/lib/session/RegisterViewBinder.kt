/*
 * Binds the registration dialog's views: it wires text watchers, show-password toggles, a
 * random-account switch, an agreement checkbox and clickable agreement links, then hands the
 * entered name and password to a lazily created RegisterPresenter on submit. The three text fields
 * plus isRandom decide, through setSubmitButtonEnable, whether the submit button is enabled.
 * isChecked and isRandom are shared between the click observers and gate what submit does.
 * Construction order matters: the string fields are read before init calls initDataAndListeners,
 * and that method reads every lateinit view, so initView must already have filled them.
 */
package com.game.sdk.lib.session

import android.Manifest
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.game.sdk.lib.GameSDKHelper
import com.game.sdk.lib.R
import com.game.sdk.lib.activity.PayWebViewActivity
import com.game.sdk.lib.mvp.CommonPresenter
import com.game.sdk.lib.mvp.CommonViewBinder
import com.game.sdk.lib.util.PermissionsUtils
import com.game.sdk.lib.util.ProtocolType
import com.game.sdk.lib.util.RxView
import com.game.sdk.lib.util.Utils
import com.game.sdk.lib.widget.SDKGlobalDataDialog

/**
 * Extends CommonSessionViewBinder by supplying the layout, the presenter and the initView and
 * initDataAndListeners overrides. The dialog passed in is also used to pop back and to get the
 * parent view for registration.
 */
class RegisterViewBinder(dataDialog: SDKGlobalDataDialog) : CommonSessionViewBinder(dataDialog) {


    private lateinit var btnSubmit: Button
    private lateinit var ivPasswordConfirmShown: ImageView
    private lateinit var ivPasswordShown: ImageView
    private lateinit var etUserName: EditText
    private lateinit var etPassword: EditText
    private lateinit var etPasswordConfirm: EditText
    private lateinit var llPasswordConfirm: LinearLayout
    private lateinit var tvRandom: TextView
    private lateinit var tvRandomHint: TextView
    private lateinit var cbConfirm: ImageView
    private lateinit var tvConfirm: TextView
    /**
     * Agreement checkbox state; submit refuses to register while it is false. It starts false but
     * is overwritten from GameSDKHelper.privacyCheckState at the end of initDataAndListeners.
     */
    private var isChecked = false
    /**
     * True while random-account mode is on. In that mode the confirm field is hidden, it plays no
     * part in enabling the button, and it is not compared on submit.
     */
    private var isRandom = false
    /**
     * Set to true on the first tvRandom click, so the storage permission request is attempted at
     * most once per binder, however often the mode is toggled.
     */
    private var isRequestStoragePermission = false
    /**
     * Checked again on submit; the result of checkIsAllPermissionAllow on this array is passed to
     * doRegister.
     */
    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Lazy, so createPresenter and getSessionPresenter both return the same RegisterPresenter
     * instance, built on first request.
     */
    private val typedPresenter by lazy { RegisterPresenter(this) }

    /**
     * Read at construction from the dialog's context. These four strings must be initialized
     * before the init block below, which is why they are declared above it; the last three are
     * located inside confirmText to place link spans.
     */
    private val confirmText: String = dataDialog.context.getString(R.string.login_confirm_text)
    private val protocolText: String = dataDialog.context.getString(R.string.protocol_text)
    private val privacyText: String = dataDialog.context.getString(R.string.privacy_text)
    private val thirdSdkText: String = dataDialog.context.getString(R.string.third_sdk_text)

    override fun createPresenter(): CommonPresenter<*> {
        return typedPresenter
    }

    override fun getSessionPresenter(): CommonSessionPresenter<*> {
        return typedPresenter
    }

    override fun getResourceLayout(): Int {
        return R.layout.st_view_dialog_register
    }

    /**
     * Runs after every property initializer declared above it, so confirmText and the other
     * strings are ready. Touching any lateinit view here throws
     * UninitializedPropertyAccessException unless initView has already run.
     */
    init {
        initDataAndListeners()
    }

    /**
     * Looks up each view; checkNotNull throws with the view id in its message if the layout lacks
     * one, rather than failing later on a null access.
     */
    override fun initView() {
        etUserName = checkNotNull(findViewById<EditText>(R.id.et_sdk_register_user_name)) { "Missing view: et_sdk_register_user_name" }
        etPassword = checkNotNull(findViewById<EditText>(R.id.et_sdk_register_password)) { "Missing view: et_sdk_register_password" }
        ivPasswordShown = checkNotNull(findViewById<ImageView>(R.id.iv_sdk_register_password_shown)) { "Missing view: iv_sdk_register_password_shown" }
        etPasswordConfirm = checkNotNull(findViewById<EditText>(R.id.et_sdk_register_password_confirm)) { "Missing view: et_sdk_register_password_confirm" }
        ivPasswordConfirmShown = checkNotNull(findViewById<ImageView>(R.id.iv_sdk_register_password_confirm_shown)) { "Missing view: iv_sdk_register_password_confirm_shown" }
        tvRandom = checkNotNull(findViewById<TextView>(R.id.tv_sdk_register_random_account)) { "Missing view: tv_sdk_register_random_account" }
        tvRandomHint = checkNotNull(findViewById<TextView>(R.id.tv_sdk_register_random_hint)) { "Missing view: tv_sdk_register_random_hint" }
        cbConfirm = checkNotNull(findViewById<ImageView>(R.id.cb_sdk_confirm)) { "Missing view: cb_sdk_confirm" }
        tvConfirm = checkNotNull(findViewById<TextView>(R.id.tv_sdk_confirm)) { "Missing view: tv_sdk_confirm" }
        btnSubmit = checkNotNull(findViewById<Button>(R.id.btn_sdk_register_submit)) { "Missing view: btn_sdk_register_submit" }
        llPasswordConfirm = checkNotNull(findViewById<LinearLayout>(R.id.ll_sdk_register_password_confirm_layout)) { "Missing view: ll_sdk_register_password_confirm_layout" }
    }

    override fun initDataAndListeners() {

        // ivBack may be null, in which case no back handler is registered; otherwise a click pops
        // this dialog.
        ivBack?.let {
            RxView.clicks(it)
                .compose(CommonViewBinder.onThrottleViewClick())
                .subscribe(generateDefaultClickableObserver {
                    dataDialog.popup()
                })
        }
        RxView.clicks(ivPasswordShown)
            .compose(CommonViewBinder.onThrottleViewClick())
            .subscribe(generateDefaultClickableObserver {
                Utils.showOrHidePassword(ivPasswordShown, etPassword)
            })
        RxView.clicks(ivPasswordConfirmShown)
            .compose(CommonViewBinder.onThrottleViewClick())
            .subscribe(generateDefaultClickableObserver {
                Utils.showOrHidePassword(ivPasswordConfirmShown, etPasswordConfirm)
            })
        // One watcher is shared by all three fields, so any edit recomputes the button state from
        // the current text of every field, not just the one that changed.
        val editListener: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val userName = etUserName.text.toString()
                val password = etPassword.text.toString()
                val confirmPassword = etPasswordConfirm.text.toString()
                setSubmitButtonEnable(userName, password, confirmPassword)
            }
        }
        etUserName.addTextChangedListener(editListener)
        etPassword.addTextChangedListener(editListener)
        etPasswordConfirm.addTextChangedListener(editListener)


        // Clickable protocol links inside the confirmation text
        val spanStringBuilder = SpannableStringBuilder(confirmText)
        // Link spans are added only when the helper reports protocol content. Without it the text
        // still shows and gets colored, but nothing is clickable. indexOf takes the first
        // occurrence, and a phrase absent from confirmText (index -1) is skipped.
        if (GameSDKHelper.getInstance().hasProtocolContent()) {
            val protocolIndex = confirmText.indexOf(protocolText)
            if (protocolIndex >= 0) {
                spanStringBuilder.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            // The click is ignored if the binder no longer has a context, so no
                            // page is started without one.
                            val activity = this@RegisterViewBinder.context ?: return
                            PayWebViewActivity.start(activity, ProtocolType.UserProtocol)
                        }
                    },
                    protocolIndex,
                    protocolIndex + protocolText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            val privacyIndex = confirmText.indexOf(privacyText)
            if (privacyIndex >= 0) {
                spanStringBuilder.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            val activity = this@RegisterViewBinder.context ?: return
                            PayWebViewActivity.start(activity, ProtocolType.Privacy)
                        }
                    },
                    privacyIndex,
                    privacyIndex + privacyText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            val thirdSdkIndex = confirmText.indexOf(thirdSdkText)
            if (thirdSdkIndex >= 0) {
                spanStringBuilder.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            val activity = this@RegisterViewBinder.context ?: return
                            PayWebViewActivity.start(activity, ProtocolType.SDK)
                        }
                    },
                    thirdSdkIndex,
                    thirdSdkIndex + thirdSdkText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        // Colors from index 2 to the end, so the first two characters of confirmText keep the
        // TextView's own color. Flag 0 is passed here rather than a SPAN_ constant.
        spanStringBuilder.setSpan(
            ForegroundColorSpan(Color.parseColor("#D9A45C")),
            2,
            confirmText.length,
            0
        )
        // LinkMovementMethod is what lets the ClickableSpans receive taps; without it the links
        // render but do nothing.
        tvConfirm.movementMethod = LinkMovementMethod.getInstance()
        tvConfirm.text = spanStringBuilder

        // Each tap inverts isChecked and swaps the checkbox image to match.
        RxView.clicks(cbConfirm)
            .compose(CommonViewBinder.onThrottleViewClick())
            .subscribe(generateDefaultClickableObserver {
                isChecked = !isChecked
                cbConfirm.setImageResource(if (isChecked) R.drawable.st_ic_checkbox_checked else R.drawable.st_ic_checkbox_normal)
            })
        RxView.clicks(tvRandom)
            .compose(CommonViewBinder.onThrottleViewClick())
            .subscribe(generateDefaultClickableObserver {
                // The permission request happens before the mode toggle and only when the helper
                // says it is needed. The array and the constant 291 are passed to PermissionsUtils
                // unchanged.
                if (!isRequestStoragePermission) {
                    isRequestStoragePermission = true
                    if (GameSDKHelper.getInstance().isNeedRequestPermission()) {
                        PermissionsUtils.registerSystemPermissions(
                            permissions,
                            291
                        )
                    }
                }
                // isRandom is flipped before any setText call, so the watcher fired by those calls
                // already sees the new mode.
                isRandom = !isRandom
                if (isRandom) {
                    tvRandom.text = "个性账号"
                    val account = Utils.getRandomAccount()
                    etUserName.setText(account)
                    etPassword.setText(Utils.getRandomPassword())
                    // The password field is locked and switched to a visible-password input type
                    // so the generated password can be read. Leaving random mode restores the
                    // masked type, re-enables the field and clears all three fields.
                    etPassword.isEnabled = false
                    etPassword.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    tvRandomHint.visibility = View.VISIBLE
                    // INVISIBLE rather than GONE keeps the confirm row's space, so the layout does
                    // not shift when the mode is toggled.
                    llPasswordConfirm.visibility = View.INVISIBLE
                    ivPasswordShown.setImageResource(R.drawable.st_ic_password_shown)
                } else {
                    tvRandom.text = "随机账号"
                    tvRandomHint.visibility = View.INVISIBLE
                    llPasswordConfirm.visibility = View.VISIBLE
                    etUserName.setText("")
                    etPassword.setText("")
                    etPassword.isEnabled = true
                    etPassword.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    etPasswordConfirm.setText("")
                    ivPasswordShown.setImageResource(R.drawable.st_ic_password_hidden)
                    etUserName.requestFocus()
                }
                // Recomputes the button once more after all field changes. Example: entering
                // random mode fills name and password, so the button is enabled even though the
                // confirm field may be empty. Leaving it clears every field, so the button ends
                // disabled.
                val userName = etUserName.text.toString()
                val password = etPassword.text.toString()
                val confirmPassword = etPasswordConfirm.text.toString()
                setSubmitButtonEnable(userName, password, confirmPassword)
            })
        RxView.clicks(btnSubmit)
            .compose(CommonViewBinder.onThrottleViewClick())
            .subscribe(generateDefaultClickableObserver {
                // Checks run in order: agreement first, then password match only in manual mode.
                // Either failure shows a toast and returns from the observer without calling the
                // presenter.
                if (!isChecked) {
                    Toast.makeText(rootView?.context, "请勾选$confirmText", Toast.LENGTH_SHORT)
                        .show()
                    return@generateDefaultClickableObserver
                }
                if (!isRandom) {
                    val password1 = etPassword.text.toString()
                    val password2 = etPasswordConfirm.text.toString()
                    if (password1 != password2) {
                        Toast.makeText(
                            rootView?.context,
                            "确认密码不相同",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        return@generateDefaultClickableObserver
                    }
                }
                // Sends the raw field texts, the dialog's parent view, the mode, and whether every
                // permission in the array is currently granted.
                typedPresenter.doRegister(etUserName.text.toString(), etPassword.text.toString(),
                    dataDialog.getParentView(), isRandom, PermissionsUtils.checkIsAllPermissionAllow(permissions)
                )
            })

        // Applied last, after all observers are subscribed. Only the checked image is set here, so
        // a false state keeps whatever image the layout starts with.
        isChecked = GameSDKHelper.privacyCheckState
        if (isChecked) {
            cbConfirm.setImageResource(R.drawable.st_ic_checkbox_checked)
        }

    }

    /**
     * In random mode the name and password must be non-empty; in manual mode the confirm text must
     * be non-empty too. Example: name "a", password "b" and confirm "" enable the button in random
     * mode but disable it in manual mode. Whether the two passwords match is checked only on
     * submit, not here.
     */
    private fun setSubmitButtonEnable(
        userName: String,
        password: String,
        confirmPassword: String
    ) {
        if (isRandom) {
            btnSubmit.isEnabled = !(TextUtils.isEmpty(userName) || TextUtils.isEmpty(password))
        } else {
            btnSubmit.isEnabled =
                !(TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword))
        }
    }

}
