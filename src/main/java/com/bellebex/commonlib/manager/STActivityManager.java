/*
 * Keeps a process-wide list of live Activities, filled and emptied by the create and destroy
 * callbacks, so finishAllActivity can close them all at once. Each Activity is held strongly from
 * creation until its destruction or until finishAllActivity clears the list.
 */
package com.bellebex.commonlib.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the created activities (register it with Application.registerActivityLifecycleCallbacks).
 */
public class STActivityManager implements Application.ActivityLifecycleCallbacks {
    private static final STActivityManager INSTANCE = new STActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static STActivityManager getInstance() {
        return INSTANCE;
    }

    public void finishAllActivity() {
        // Walks a copy so the loop is not disturbed if the list changes while it runs. Activities
        // already finishing are skipped.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared at once, so the destroy callbacks that follow find nothing to remove and
        // List.remove just returns false.
        activities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
