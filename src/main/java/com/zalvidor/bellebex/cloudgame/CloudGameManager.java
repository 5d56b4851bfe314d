/*
 * Singleton that owns the three cloud-game views of one activity, holding the activity weakly so
 * it can be collected once closed. Each show method builds its view lazily against the current
 * activity and reuses it until setActivityWeakReference binds a new one. While no activity is
 * bound, or the bound one is gone, show calls do nothing.
 */
package com.zalvidor.bellebex.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bellebex.commonlib.interfaces.ICallBack;

import java.lang.ref.WeakReference;

/**
 * Shows and removes the cloud-game views over the game activity. Call on the UI thread.
 */
public class CloudGameManager {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile CloudGameManager instance;

    private WeakReference<Activity> activityWeakReference;
    private StartCloudGameListener listener;
    CloudFloatingView floatingView;
    CloudGameStartView startView;
    ResultMessageView resultView;

    private CloudGameManager() {
    }

    public static CloudGameManager getInstance() {
        if (instance == null) {
            synchronized (CloudGameManager.class) {
                if (instance == null) {
                    instance = new CloudGameManager();
                }
            }
        }
        return instance;
    }

    /**
     * The views belong to the activity that built them, so a new activity gets new ones.
     */
    public void setActivityWeakReference(Activity activity) {
        // Call this before any show method; without it getActivity is null and nothing appears.
        activityWeakReference = new WeakReference<>(activity);
        floatingView = null;
        startView = null;
        resultView = null;
    }

    private Activity getActivity() {
        return activityWeakReference == null ? null : activityWeakReference.get();
    }

    public void setListener(StartCloudGameListener listener) {
        this.listener = listener;
    }

    public void startGame() {
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * The view keeps the callBack it was built with, so a different callBack takes effect only
     * after the next setActivityWeakReference.
     */
    public void showFloatingView(ICallBack callBack) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (floatingView == null) {
            floatingView = new CloudFloatingView(activity, callBack);
        }
        floatingView.show(activity);
    }

    public void dismissFloatingView() {
        if (floatingView != null) {
            // getActivity may be null here if the activity was collected; the null is passed on to
            // dismiss.
            floatingView.dismiss(getActivity());
        }
    }

    public boolean isShowCloudGameFloatView() {
        // False until the view is built and attached, and while it is hidden.
        return floatingView != null && floatingView.hasParent() && floatingView.getVisibility() == View.VISIBLE;
    }

    public void showStartView(boolean isShowLoading, String text) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (startView == null) {
            startView = new CloudGameStartView(activity);
        }
        // The loading flag is what shows or hides the back button.
        startView.setShowBackBtn(isShowLoading);
        startView.setTextView(text);
        startView.show(activity);
    }

    public void showResult(String message) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (resultView == null) {
            resultView = new ResultMessageView(activity);
        }
        // The text is set on every call, so a reused view shows the newest message.
        resultView.tvTip.setText(message);
        resultView.show(activity);
    }

    /**
     * Removes the start view and the result message.
     */
    public void dismissTipDialog() {
        // Runs even when the activity is gone, passing null on to each dismiss.
        Activity activity = getActivity();
        if (startView != null) {
            startView.dismiss(activity);
        }
        if (resultView != null) {
            resultView.dismiss(activity);
        }
    }

    /**
     * A card at the top holding the tip bubble (st_cloud_game_top_tip_view) with the message.
     */
    static class ResultMessageView extends BaseCustomView {
        /**
         * Bound once in the constructor; showResult only changes its text.
         */
        final TextView tvTip;

        ResultMessageView(Context context) {
            super(context);
            tvTip = findViewById(R.id.tv_bubble_tip);
        }

        @Override
        int getLayoutId() {
            return R.layout.st_cloud_game_result_message_view;
        }

        @Override
        int getCardViewId() {
            return R.id.card_view;
        }
    }
}
