/*
 * Keeps an activity in sticky immersive mode with status and navigation bars hidden. Constructing
 * it hides the bars and registers a listener that hides them again on every system UI visibility
 * change; onWindowFocusChanged and onKeyUp also re-hide on focus gain and on volume key release
 * when the activity calls them.
 */
package com.bellebex.commonlib.utils;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

public class NavigationBar {

    private Activity activity;
    /**
     * True while a hide runnable is queued but has not run, so repeated triggers in that time
     * queue only one.
     */
    private boolean hasPostHide = false;

    public NavigationBar(Activity activity) {
        this.activity = activity;
        hide();
        UIChangeListener();
    }

    private void UIChangeListener() {
        View decorView = activity.getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                hide();
            }
        });
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            hide();
        }
    }

    public void onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                hide();
                break;
        }
    }

    private void hide() {
        if (activity != null && !hasPostHide) {
            hasPostHide = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    // Cleared inside the runnable so the next trigger after this one can queue
                    // again.
                    hasPostHide = false;
                }
            });
        }
    }
}
