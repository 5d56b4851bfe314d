/*
 * Activity callbacks drive both PanelManager moves and the state reported to CloudSDKManager,
 * which goes RESUMED, STARTED, CREATED as the front Activity resumes, pauses and stops.
 */
package com.auto.cloud.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import com.auto.cloud.CloudSDKManager
import com.auto.cloud.panel.PanelManager

/**
 * Keeps the panel and float ball on the Activity in front: a resumed Activity takes them over (if
 * they exist), the front one's stop takes them off its window, and its destruction ends them.
 * Activities behind the front one change nothing.
 */
class CloudLifecycle : Application.ActivityLifecycleCallbacks {
    private var front: Activity? = null

    override fun onActivityResumed(activity: Activity) {
        front = activity
        PanelManager.reAttachIfNeeded(activity)
        CloudSDKManager.updateLifecycleState(Lifecycle.State.RESUMED)
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity === front) CloudSDKManager.updateLifecycleState(Lifecycle.State.STARTED)
    }

    override fun onActivityStopped(activity: Activity) {
        // Only the front Activity's stop counts. When A opens B, A stops after B has resumed, so
        // A's stop must not take the panel off B.
        if (activity !== front) return
        PanelManager.detach()
        CloudSDKManager.updateLifecycleState(Lifecycle.State.CREATED)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity !== front) return
        // Cleared so the destroyed Activity is no longer held, and no pause or stop matches until
        // another Activity resumes.
        front = null
        PanelManager.destroy()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
