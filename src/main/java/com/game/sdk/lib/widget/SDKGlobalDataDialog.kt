/*
 * Keeps a stack of CommonViewBinder pages inside one frame that is attached straight to the
 * activity's decor view, not shown in a Dialog window. Adding a page hides the one below it, and
 * popping reveals it again; popping the last page dismisses everything. show attaches the frame
 * only when it is detached and at least one page exists. dismiss closes every page, detaches the
 * frame and broadcasts a close action. changeContext detaches from the old activity so that the
 * next show attaches to the new one; the frame inflated at construction is kept.
 */
package com.game.sdk.lib.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.game.sdk.lib.R
import com.game.sdk.lib.mvp.CommonViewBinder
import com.smarx.notchlib.utils.ScreenUtil
import java.util.Stack

class SDKGlobalDataDialog(var context: Activity) {
    private lateinit var screenSize: IntArray
    /**
     * The top page is the visible one, and every page below it is set to GONE.
     */
    private val viewBinderStack = Stack<CommonViewBinder>()
    private lateinit var baseView: FrameLayout
    private lateinit var rootView: FrameLayout

    init {
        init(context)
    }

    private fun init(context: Activity) {
        baseView = LayoutInflater.from(context).inflate(
            R.layout.st_dialog_global_data,
            null,
            false
        ) as FrameLayout
        rootView = baseView.findViewById(R.id.iv_dialog_root_content)

        //屏幕宽高
        screenSize = ScreenUtil.getScreenSize(context)
    }

    /**
     * The frame and stacked pages are kept; only the attachment and the screen size follow the new
     * activity.
     */
    fun changeContext(context: Activity) {
        if (this.context != context) {
            remove()
            this.context = context
            screenSize = ScreenUtil.getScreenSize(context)
        }
    }

    fun show() {
        // With an empty stack, nothing is attached.
        if (!hasParent() && viewBinderStack.isNotEmpty()) {
            // For a screen height of 1080, the height is 885 and the width is 885 × 1.134 = 1003.
            val height = (screenSize[1] * 0.82).toInt()
            //宽高比 1.134 : 1
            val width = (height * 1.134).toInt()
            val layoutParams = FrameLayout.LayoutParams(width, height)
            layoutParams.gravity = Gravity.CENTER
            getParentView().addView(baseView, layoutParams)
        }
    }

    fun dismiss() {
        // Stacked pages are closed even when the dialog is no longer attached. The close broadcast
        // is sent in every case.
        if (hasParent() || viewBinderStack.isNotEmpty()) {
            //删除所有页面
            rootView.removeAllViews()
            // Stack iteration runs from bottom to top, so pages are closed oldest first.
            for (viewBinder in viewBinderStack) {
                viewBinder.onClosed()
            }
            viewBinderStack.clear()
        }
        remove()
        // Sent even when nothing was open.
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(Intent("ST_ACTION_CLOSE_DIALOG"))
    }

    fun remove() {
        if (hasParent()) {
            (baseView.parent as ViewGroup).removeView(baseView)
        }
    }

    /**
     * 弹出当前页面
     */
    fun popup() {
        // With a single page, popup behaves like dismiss.
        if (viewBinderStack.size > 1) {
            val binder = viewBinderStack.pop()
            binder.onClosed()
            rootView.removeView(binder.rootView)
            viewBinderStack.peek().rootView?.visibility = View.VISIBLE
        } else {
            dismiss()
        }
    }

    /**
     * 初始化并添加页面
     */
    fun initViewAndAddToStack(viewBinder: CommonViewBinder) {
        // contains uses equals, so the same binder is never stacked twice.
        if (viewBinderStack.contains(viewBinder)) return

        // This does not attach the frame; show must be called afterwards to display the page.
        rootView.addView(viewBinder.rootView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        if (viewBinderStack.isNotEmpty()) {
            viewBinderStack.peek().rootView?.visibility = View.GONE
        }
        viewBinderStack.add(viewBinder)
    }

    fun contains(clazz: Class<out CommonViewBinder>): Boolean {
        for (viewBinder in viewBinderStack) {
            // Compares the runtime class name, so a subclass instance does not match its parent
            // class.
            if (TextUtils.equals(viewBinder.javaClass.name, clazz.name)) {
                return true
            }
        }
        return false
    }

    fun getParentView(): ViewGroup {
        return context.window.decorView as ViewGroup
    }

    private fun hasParent(): Boolean {
        return baseView.parent != null
    }

    companion object {
        private const val TAG = "SDKGlobalDataDialog"
    }

}
