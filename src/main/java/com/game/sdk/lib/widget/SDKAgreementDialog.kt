/*
 * Shows a two-stage consent dialog: first the agreement text, then a permission explanation. In
 * the agreement stage, the text can carry links to the privacy, service and SDK-list pages; cancel
 * closes the dialog and finishes the host activity, while confirm swaps in the permission text. In
 * the permission stage, both buttons report to the listener with false or true. The click
 * subscriptions live in compositeDisposable, and dismiss clears them. The next show sees the empty
 * set and rebuilds the views, then restores the permission text if that stage was reached. The
 * content text is filled only when show runs.
 */
package com.game.sdk.lib.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.game.sdk.lib.GameSDKHelper
import com.game.sdk.lib.R
import com.game.sdk.lib.activity.PayWebViewActivity
import com.game.sdk.lib.util.ProtocolType
import com.game.sdk.lib.util.RxView
import com.smarx.notchlib.utils.ScreenUtil
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

/**
 * SDK user agreement dialog.
 */
class SDKAgreementDialog(context: Context, private val listener: SDKAgreementListener?) :
    Dialog(context) {
    /**
     * Reassigned by every init call, so it always points into the content view inflated last.
     */
    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    //初始为User agreement(协议)
    private var type: SDKAgreementType = SDKAgreementType.AGREEMENT

    /**
     * Holds both button click subscriptions; dismiss clears it, and show builds the dialog again
     * when it is empty.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Running init here leaves two subscriptions in the set, so the first show does not rebuild.
     */
    init {
        init()
    }

    private fun init() {
        val baseView: FrameLayout = LayoutInflater.from(context).inflate(
            R.layout.st_dialog_global_data,
            null,
            false
        ) as FrameLayout
        setContentView(baseView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))

        val rootView: FrameLayout = baseView.findViewById(R.id.iv_dialog_root_content)
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.st_view_dialog_agreement, rootView, false)
        tvTitle = contentView.findViewById(R.id.tv_sdk_agreement_title)
        tvContent = contentView.findViewById(R.id.tv_sdk_agreement_content)

        // throttleFirst passes only the first click in each 800 ms window, so a double tap cannot
        // finish the activity twice or report twice.
        RxView.clicks(contentView.findViewById<View>(R.id.btn_sdk_agreement_cancel))
            .throttleFirst(800, TimeUnit.MILLISECONDS)
            .subscribe {
                // The stage is read when the click arrives, so the same button acts differently
                // once initPermissionText has changed type.
                if (type == SDKAgreementType.AGREEMENT) {
                    dismiss()
                    (context as? Activity)?.finish()
                } else {
                    // Inside the lambda, this is still the dialog, so the listener receives the
                    // dialog that was clicked.
                    listener?.onDialogResult(this, false)
                }
            }.also(compositeDisposable::add)

        RxView.clicks(contentView.findViewById<View>(R.id.btn_sdk_agreement_confirm))
            .throttleFirst(800, TimeUnit.MILLISECONDS)
            .subscribe {
                if (type == SDKAgreementType.AGREEMENT) {
                    // Confirm in the agreement stage does not call the listener; it only switches
                    // the text and the stage, so the next click reports instead.
                    initPermissionText()
                } else {
                    listener?.onDialogResult(this, true)
                }
            }.also(compositeDisposable::add)
        rootView.addView(contentView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        window?.let {
            // A BitmapDrawable with no bitmap draws nothing, so only the inflated layout is
            // visible.
            it.setBackgroundDrawable(
                BitmapDrawable(context.resources, null as Bitmap?)
            )
            val wlp: WindowManager.LayoutParams? = it.attributes
            wlp?.apply {
                // 设置自身dialog的大小
                val screenHeight = ScreenUtil.getScreenSize(context)[1]
                // For a screen height of 1080, the height is 918 and the width is 918 × 1.2 =
                // 1101.
                val height = (screenHeight * 0.85).toInt()
                val width = (height * 1.2).toInt()
                this.width = width
                this.height = height
                // The edited attributes are assigned back so the window applies the new size.
                it.attributes = this
                it.setGravity(Gravity.CENTER)
            }
        }
    }

    override fun show() {
        // Shown again after a dismiss: built anew, in the stage it was left in.
        if (compositeDisposable.size() == 0) {
            init()
            // This must run before initAgreementTextContent, which returns early once the content
            // is non-empty, so the permission text is kept.
            if (type == SDKAgreementType.PERMISSION) initPermissionText()
        }
        //Lazy Load for text.
        initAgreementTextContent()
        // The back key and outside touches cannot close the dialog; only the two buttons can.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        super.show()
    }

    override fun dismiss() {
        // Clearing disposes the subscriptions and leaves size() at 0, which is the signal show
        // uses to rebuild.
        compositeDisposable.clear()
        super.dismiss()
    }

    private fun initAgreementTextContent() {
        // Returns when text is already set, for example on a second show without a dismiss, or
        // when permission text is in place.
        if (!TextUtils.isEmpty(tvContent.text)) return

        val mContent = context.getString(R.string.st_agreement_content)
        val spStr = SpannableStringBuilder(mContent)
        //Init click event.
        if (GameSDKHelper.getInstance().hasProtocolContent()) {
            // Each marker is looked up in the raw string; a marker that is not found gets no span.
            initClickableSpannableString(spStr, mContent, "《用户隐私政策》", object : ClickableSpan() {
                override fun onClick(widget: View) {
                    PayWebViewActivity.start(context, ProtocolType.Privacy)
                }
            })

            initClickableSpannableString(spStr, mContent, "《用户服务协议》", object : ClickableSpan() {
                override fun onClick(widget: View) {
                    PayWebViewActivity.start(context, ProtocolType.UserProtocol)
                }
            })

            initClickableSpannableString(spStr, mContent, "《第三方SDK目录》", object : ClickableSpan() {
                override fun onClick(widget: View) {
                    PayWebViewActivity.start(context, ProtocolType.SDK)
                }
            })
        }
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        tvContent.text = spStr
    }

    private fun initPermissionText() {
        tvTitle.text = "权限说明"
        val mContent = context.getString(R.string.st_permission_content)
        val spStr = SpannableStringBuilder(mContent)
        //Init color event.
        initColorSpannableString(spStr, mContent, "[电话权限/设备状态信息]", DEFAULT_TEXT_COLOR)
        initColorSpannableString(spStr, mContent, "[存储权限]", DEFAULT_TEXT_COLOR)
        tvContent.text = spStr
        // The stage changes only after the text is replaced, so later clicks go to the listener.
        type = SDKAgreementType.PERMISSION
    }

    /**
     * 初始化可点击的文字
     * @param spannableString 文字容器
     * @param confirmText 需设置的文字
     */
    private fun initClickableSpannableString(
        spannableString: SpannableStringBuilder,
        confirmText: String,
        replacedText: String, clickListener: ClickableSpan,
    ) {
        // Only the first occurrence is styled. Offsets match because the builder was made from
        // this same string and has not been edited. For example, a marker starting at 10 with 8
        // characters gets a span from 10 to 18, with 18 exclusive.
        val start = confirmText.indexOf(replacedText)
        if (start < 0) return
        val end = start + replacedText.length
        spannableString.setSpan(clickListener, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(DEFAULT_TEXT_COLOR), start, end, 0)
    }

    /**
     * 初始化需要纯色文字
     * @param spannableString 文字容器
     * @param confirmText 需设置的文字
     */
    private fun initColorSpannableString(
        spannableString: SpannableStringBuilder,
        confirmText: String,
        replacedText: String,
        color: Int,
    ) {
        // Same lookup as the clickable version: first occurrence only, and nothing is styled if
        // the marker is absent.
        val start = confirmText.indexOf(replacedText)
        if (start < 0) return
        val end = start + replacedText.length
        spannableString.setSpan(ForegroundColorSpan(color), start, end, 0)
    }

    private enum class SDKAgreementType {
        PERMISSION, AGREEMENT
    }

    companion object {
        /**
         * This one colour is used for both the link spans and the permission markers.
         */
        private val DEFAULT_TEXT_COLOR = Color.parseColor("#D9A45C")
    }

    /**
     * Called only in the permission stage; the agreement stage handles its buttons itself.
     */
    interface SDKAgreementListener {
        /**
         * Permission dialog button clicked.
         * @param dialog The one who clicked.
         * @param isPermissionConfirm Confirm button has been clicked, and permission dialog is shown.
         */
        fun onDialogResult(dialog: Dialog, isPermissionConfirm: Boolean)
    }
}
