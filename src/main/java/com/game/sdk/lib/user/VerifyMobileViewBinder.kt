/*
 * Shows a phone verification dialog that either binds a new number or verifies the stored one
 * before unbinding, picked by whether the stored "ST_SP_USER_MOBILE" value is empty. initView
 * looks up the views and sets the mode. initDataAndListeners sends throttled clicks to the
 * presenter's sendCode and bindTel. startTimeCount runs a 60-second countdown on the captcha label
 * and keeps it in mDisposable, which onClosed and bind mode cancel. bindSuccess notifies the
 * optional listener and pops the dialog.
 */
package com.game.sdk.lib.user

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.game.sdk.lib.GameSDKHelper
import com.game.sdk.lib.R
import com.game.sdk.lib.mvp.CommonPresenter
import com.game.sdk.lib.mvp.CommonViewBinder
import com.game.sdk.lib.util.RxView
import com.game.sdk.lib.util.Utils
import com.game.sdk.lib.widget.SDKGlobalDataDialog

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * A null listener is allowed; bindSuccess then only pops the dialog.
 */
class VerifyMobileViewBinder(dataDialog: SDKGlobalDataDialog,
                             private val listener: OnVerifyMobileResultListener?)
    : CommonViewBinder(dataDialog) {

    interface OnVerifyMobileResultListener {
        fun onVerifySuccess()
    }

    companion object {
        /* 绑定手机 */
        const val TYPE_BIND_MOBILE = 0
        /* 修改 */
        const val TYPE_MODIFY_MOBILE = 1

        /* 默认的倒计时秒数 */
        private const val DEFAULT_SECOND_DURATION = 60
    }

    /**
     * These are assigned in initView and read by the init block below, so initView must already
     * have run; reading one earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var etMobile: EditText
    private lateinit var tvTitleLocal: TextView
    private lateinit var etCaptcha: EditText
    private lateinit var tvCaptchaGet: TextView
    private lateinit var btnSubmit: Button

    /* 倒计时 */
    private var mDisposable: Disposable? = null

    /**
     * The same lazy instance is returned by createPresenter and used for sendCode and bindTel, so
     * the base class and this binder share one presenter.
     */
    private val typedPresenter by lazy {
        VerifyMobilePresenter(this)
    }

    private var mobileType = TYPE_BIND_MOBILE

    init {
        initDataAndListeners()
    }

    override fun createPresenter(): CommonPresenter<*> {
        return typedPresenter
    }

    override fun getResourceLayout(): Int {
        return R.layout.st_view_dialog_verify_mobile
    }

    override fun initView() {
        // A layout missing any of these ids fails at once with a named error rather than later
        // with a null reference.
        etMobile = findViewById<EditText>(R.id.et_sdk_verify_mobile_mobile)
                ?: throw IllegalStateException("Missing view: et_sdk_verify_mobile_mobile")
        tvTitleLocal = findViewById<TextView>(R.id.tv_sdk_head_txt)
                ?: throw IllegalStateException("Missing view: tv_sdk_head_txt")
        etCaptcha = findViewById<EditText>(R.id.et_sdk_verify_mobile_captcha)
                ?: throw IllegalStateException("Missing view: et_sdk_verify_mobile_captcha")
        tvCaptchaGet = findViewById<TextView>(R.id.tv_sdk_verify_mobile_get_captcha)
                ?: throw IllegalStateException("Missing view: tv_sdk_verify_mobile_get_captcha")
        btnSubmit = findViewById<Button>(R.id.btn_sdk_verify_mobile_submit)
                ?: throw IllegalStateException("Missing view: btn_sdk_verify_mobile_submit")
        // An empty or missing stored number means bind mode; any stored number means modify mode.
        val mobile = GameSDKHelper.spUtil.getString("ST_SP_USER_MOBILE")
        if (TextUtils.isEmpty(mobile)) {
            initMobileType(TYPE_BIND_MOBILE, mobile)
        } else {
            initMobileType(TYPE_MODIFY_MOBILE, mobile)
        }
    }

    override fun onClosed() {
        super.onClosed()
        closeDisposable()
    }

    fun closeDisposable() {
        // The null check and isDisposed check make repeated calls harmless.
        mDisposable?.takeIf { !it.isDisposed }?.dispose()
    }

    fun startTimeCount() {
        // A countdown still running is stopped first, so only one writes the label.
        closeDisposable()
        // This emits 0 through 59, one per second, with the first value at once. It runs on the io
        // scheduler and delivers on the main thread, so the label can be updated.
        Observable.intervalRange(0, DEFAULT_SECOND_DURATION.toLong(), 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onNext(time: Long) {
                        // For example, time 0 shows "60秒" and time 59 shows "1秒", so the label
                        // never reaches 0.
                        tvCaptchaGet.text = "${DEFAULT_SECOND_DURATION - time}秒"
                    }

                    // Errors are ignored, so the label keeps its last value.
                    override fun onError(error: Throwable) {}

                    // The subscription is stored so that closeDisposable, onClosed and bind mode
                    // can stop the countdown.
                    override fun onSubscribe(disposable: Disposable) { mDisposable = disposable }

                    // This resets the label once the 60th second has passed.
                    override fun onComplete() { tvCaptchaGet.text = "获取验证码" }
                })
    }

    fun initMobileType(type: Int, mobile: String?) {
        mobileType = type
        when(type) {
            TYPE_BIND_MOBILE -> {
                tvTitleLocal.text = "请输入要绑定的手机号码并进行验证"
                btnSubmit.text = "立即绑定"
                etMobile.isEnabled = true
                etMobile.setText("")
                etCaptcha.setText("")
                // Only bind mode cancels a running countdown; modify mode leaves it going.
                mDisposable?.takeIf { !it.isDisposed }?.dispose()
                tvCaptchaGet.text = "获取验证码"
            }
            TYPE_MODIFY_MOBILE -> {
                tvTitleLocal.text = "请先验证手机号，再修改绑定手机"
                btnSubmit.text = "确定解绑"
                etMobile.isEnabled = false
                // Characters 3 to 6 are masked. For example, an 11-digit number keeps its first 3
                // and last 4 digits around "****".
                etMobile.setText(StringBuffer(mobile?:"").replace(3, 7, "****").toString())
                etCaptcha.setText("")
            }
        }
    }

    override fun initDataAndListeners() {
        // The back click is wired only when ivBack exists.
        ivBack?.let {
            RxView.clicks(it)
                    .compose(onThrottleViewClick())
                    .subscribe(generateDefaultClickableObserver(){
                        dataDialog.popup()
                    })
        }

        etCaptcha.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Submit is enabled only when both the captcha and the mobile field are non-empty.
                // This is checked only when the captcha text changes.
                btnSubmit.isEnabled = !TextUtils.isEmpty(s) && !TextUtils.isEmpty(etMobile.text.toString())

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        RxView.clicks(tvCaptchaGet)
                .compose(onThrottleViewClick())
                .subscribe(generateDefaultClickableObserver{
                    // In modify mode the field shows the masked number, so this check passes
                    // there.
                    if (TextUtils.isEmpty(etMobile.text.toString())) {
                        Utils.showToast("请输入手机号")
                        return@generateDefaultClickableObserver
                    }

                    typedPresenter.sendCode(getMobileText())
                })

        /* 提交手机号和验证码 */
        RxView.clicks(btnSubmit)
                .compose(onThrottleViewClick())
                .subscribe(generateDefaultClickableObserver{
                    // There is no extra check here; this relies on the enabled state set by the
                    // captcha watcher.
                    typedPresenter.bindTel(getMobileText(), etCaptcha.text.toString())
                })


    }

    fun bindSuccess() {
        listener?.let { it.onVerifySuccess() }
        dataDialog.popup()
    }

    fun isBindMobileType(): Boolean {
        return TYPE_BIND_MOBILE == mobileType

    }

    private fun getMobileText(): String {
        return if (isBindMobileType()) {
            etMobile.text.toString()
        } else {
            // In modify mode the field holds the masked text, so the real number is read from
            // storage instead.
            GameSDKHelper.spUtil.getString("ST_SP_USER_MOBILE")
        }
    }
}
