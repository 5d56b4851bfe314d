/*
 * Hosts a sliding Flutter panel and a Compose overlay in one FrameLayout that is its own lifecycle
 * and saved-state owner. The shared FlutterView is added first, at 80% of screen width. The
 * ComposeView is added after it, so it draws on top. A LaunchedEffect keyed on
 * OverlayStateHolder.state slides the panel in and resumes the Flutter engine on PANEL, and slides
 * it out and pauses the engine on any other state. Window attach and detach move the lifecycle up
 * to RESUMED and down to DESTROYED, and the back key is taken while the panel shows.
 */
package com.auto.cloud.panel

import android.content.Context
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.auto.cloud.engine.EngineManager
import com.auto.cloud.panel.compose.CloudSdkOverlay
import com.auto.cloud.panel.compose.OverlayState
import com.auto.cloud.panel.compose.OverlayStateHolder
import io.flutter.embedding.android.FlutterView

/**
 * CloudSdkRootView
 *
 * Architecture:
 * - FlutterView is a direct child of this FrameLayout (NOT inside ComposeView).
 * - The Flutter panel slides in/out via View.translationX animation.
 * - ComposeView is drawn on top of the FlutterView.
 * - FlutterView is hidden (visibility=GONE) until PANEL state.
 */
class CloudSdkRootView(context: Context) :
    FrameLayout(context),
    LifecycleOwner,
    SavedStateRegistryOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)
    private val savedStateController = SavedStateRegistryController.create(this)

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    override val savedStateRegistry: SavedStateRegistry
        get() = savedStateController.savedStateRegistry

    // Shared FlutterView obtained from FlutterViewHolder
    private val flutterView: FlutterView by lazy {
        // requireNotNull makes this throw unless FlutterViewHolder.init ran first; the lazy is
        // first read by addView in init.
        FlutterViewHolder.get().apply {
            visibility = View.GONE
            setBackgroundColor(Color.WHITE)

            // Detach from any previous parent before re-parenting
            (parent as? ViewGroup)?.removeView(this)
        }
    }

    /**
     * ComposeView finds its lifecycle and saved-state owners through the view tree, so the owners
     * set in init must be in place before it attaches to a window.
     */
    private val composeView = ComposeView(context)

    init {
        // The restore runs with no bundle, before ON_CREATE, so the registry is ready once the
        // lifecycle leaves INITIALIZED.
        savedStateController.performRestore(null)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        // Register this view as lifecycle / saved-state owner for itself and the ComposeView
        setViewTreeLifecycleOwner(this)
        setViewTreeSavedStateRegistryOwner(this)

        composeView.setViewTreeLifecycleOwner(this)
        composeView.setViewTreeSavedStateRegistryOwner(this)

        // Worked example: a 1080 px wide screen gives an 864 px panel.
        val panelWidthPx = (context.resources.displayMetrics.widthPixels * 0.8).toInt()

        isFocusable = true
        isFocusableInTouchMode = true

        // Add FlutterView as a plain child — NO wrapper ComposeView around it
        addView(flutterView, LayoutParams(panelWidthPx, LayoutParams.MATCH_PARENT))

        // ComposeView draws on top
        addView(composeView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        composeView.setContent {
            val overlayState = OverlayStateHolder.state
            // The same 80% width as a float is used as the off-screen offset, e.g. -864f on a 1080
            // px screen.
            val panelWidthPx = remember { context.resources.displayMetrics.widthPixels * 0.8f }

            // The effect restarts on each state change.
            LaunchedEffect(overlayState) {
                // Cancelling first lets a new slide start from the current translationX instead of
                // racing the previous one.
                flutterView.animate().cancel()
                when (overlayState) {
                    OverlayState.PANEL -> {
                        // Focus is taken so this view's dispatchKeyEvent sees the back key.
                        requestFocus()
                        flutterView.visibility = View.VISIBLE
                        EngineManager.getEngine().lifecycleChannel.appIsResumed()
                        flutterView.animate()
                            .translationX(0f)
                            .setDuration(300)
                            .setInterpolator(DecelerateInterpolator())
                            .start()
                    }
                    else -> {
                        // The panel slides fully left by its own width and stays laid out until
                        // the end action hides it.
                        flutterView.animate()
                            .translationX(-panelWidthPx)
                            .setDuration(300)
                            .setInterpolator(AccelerateInterpolator())
                            .withEndAction {
                                // The state is checked again because it may have turned back to
                                // PANEL during the 300 ms slide-out. In that case the view must
                                // stay visible and the engine resumed.
                                if (OverlayStateHolder.state != OverlayState.PANEL) {
                                    flutterView.visibility = View.GONE
                                    EngineManager.getEngine().lifecycleChannel.appIsPaused()
                                }
                            }
                            .start()
                    }
                }
            }

            CloudSdkOverlay(context = context)
        }
    }

    // ── Lifecycle ──────────────────────────────────────────────

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attaching drives the lifecycle to RESUMED so the composition and its effects run.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onDetachedFromWindow() {
        // Events go down in the reverse order of attach.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDetachedFromWindow()
    }

    // ── Back key ──────────────────────────────────────────────
    // dispatchKeyEvent fires BEFORE focused child consumes back key
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Both DOWN and UP are consumed so the focused FlutterView never acts on back.
        if (event.keyCode == KeyEvent.KEYCODE_BACK &&
            OverlayStateHolder.state == OverlayState.PANEL
        ) {
            if (event.action == KeyEvent.ACTION_UP) {
                // The state changes only on UP, so one press gives one transition.
                OverlayStateHolder.state = OverlayState.FLOAT
            }
            return true
        }
        // Other keys, and back outside PANEL, take the normal dispatch path.
        return super.dispatchKeyEvent(event)
    }
}
