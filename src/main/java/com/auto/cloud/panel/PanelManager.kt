package com.auto.cloud.panel

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.setViewTreeLifecycleOwner

// Manages the single CloudSdkRootView instance.
// Detaches from previous Activity's decorView and re-attaches to the new one.
object PanelManager {

    private var rootView: CloudSdkRootView? = null

    fun attach(activity: Activity) {
        val decorView = activity.window.decorView as ViewGroup

        // Drop a view that belongs to a different Activity
        val existing = rootView
        // A view is reused only with the Activity it was built for; otherwise it is removed and
        // rebuilt below.
        if (existing != null && existing.context != activity) {
            detachInternal()
        }

        // Reuse the current view or create one bound to this Activity
        val view = rootView ?: CloudSdkRootView(activity).also { rootView = it }

        // Already attached to this decorView — just bring to front
        if (view.parent == decorView) {
            // Keeps the panel above content added to the decor view since it was attached.
            view.bringToFront()
            return
        }

        // Re-attach to new decorView
        (view.parent as? ViewGroup)?.removeView(view)
        // Lifecycle lookups starting at the decor view now resolve to the panel.
        decorView.setViewTreeLifecycleOwner(view)
        decorView.addView(view, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))
        view.bringToFront()
    }

    /**
     * Keeps the instance so a later attach can reuse it, unlike destroy.
     */
    fun detach() {
        val view = rootView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
    }

    fun destroy() {
        detachInternal()
    }

    /**
     * Only re-adds an existing panel; never creates one.
     */
    fun reAttachIfNeeded(activity: Activity) {
        if (rootView != null) {
            attach(activity)
        }
    }

    private fun detachInternal() {
        val view = rootView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        rootView = null
    }
}
