package com.zalvidor.bellebex.cloudgame;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bellebex.commonlib.interfaces.ICallBack;
import com.bellebex.commonlib.utils.ProcessUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CloudFloatingView extends BaseCustomView {

    @Override
    int getCardViewId() {
        // No card view, so BaseCustomView skips the alpha change.
        return 0;
    }

    /**
     * About 60.2 seconds without a touch before the button dims to DEFAULT_HIDDEN_ALPHA.
     */
    private static final long DEFAULT_DURATION = 60200L;
    private static final float DEFAULT_HIDDEN_ALPHA = 0.7f;
    private static final float DEFAULT_SHOWN_ALPHA = 1.0f;
    ImageView ivFloating;
    private int mTouchSlop = 0;
    private final Rect parentLocation = new Rect();
    private boolean isDrag = false;
    private int lastPosX = 0;
    private int lastPosY = 0;
    private int parentViewHeight = 0;
    private int parentViewWidth = 0;
    private int leftMargin = 0;
    private int topMargin = 0;
    private int rightMargin = 0;
    private int bottomMargin = 0;
    private long lastDownTime = 0L;
    private final ICallBack callback;

    Timer alphaTimer;

    public CloudFloatingView(@NonNull Context context, @NonNull ICallBack iCallBack) {
        super(context);
        callback = iCallBack;
        initView();
    }

    @Override
    int getLayoutId() {
        return R.layout.st_floating_view;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        ivFloating = findViewById(R.id.iv_st_cloud_floating);
        // Starts the dim countdown right away.
        scheduleDim();

        ivFloating.setOnClickListener(new DebounceClickListener(view -> {
            // The callback only runs while the ":game" process is alive; otherwise clicks are
            // ignored.
            if (getContext() != null && ProcessUtil.isTargetProcessAlive(getContext(), ":game")) {
                callback.call();
            }
        }));

        ivFloating.setOnTouchListener((v, event) -> {
            // Measured on the first touch rather than in the constructor, because the parent has
            // no size or position until it is laid out. Margins are copied only while they are
            // still 0.
            if (mTouchSlop == 0) {
                mTouchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                ((View) v.getParent()).getGlobalVisibleRect(parentLocation);
                parentViewHeight = ((View) v.getParent()).getHeight();
                parentViewWidth = ((View) v.getParent()).getWidth();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    if (leftMargin == 0) {
                        leftMargin = ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin;
                    }
                    if (topMargin == 0) {
                        topMargin = ((ViewGroup.MarginLayoutParams) layoutParams).topMargin;
                    }
                    if (rightMargin == 0) {
                        rightMargin = ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin;
                    }
                    if (bottomMargin == 0) {
                        bottomMargin = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
                    }
                }
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each press starts out as a tap: full alpha, the pending dim cancelled, and
                    // the parent asked not to steal the gesture.
                    isDrag = false;
                    ivFloating.setAlpha(DEFAULT_SHOWN_ALPHA);
                    stopTimer();
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    lastPosX = (int) event.getX();
                    lastPosY = (int) event.getY();
                    lastDownTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mTouchSlop == 0) {
                        // Fallback of 8 px if the system value came back as 0.
                        mTouchSlop = 8;
                    }
                    // Once past the slop, isDrag stays true until the next ACTION_DOWN.
                    if (Math.abs(event.getX() - lastPosX) > mTouchSlop || Math.abs(event.getY() - lastPosY) > mTouchSlop) {
                        isDrag = true;
                    }
                    if (isDrag) {
                        // Centers the view on the finger, relative to the parent's on-screen rect.
                        // X is clamped only at the left edge. Y is kept between topMargin and
                        // parentViewHeight minus bottomMargin.
                        int curRawX = (int) event.getRawX();
                        int curRawY = (int) event.getRawY();
                        int toX = curRawX - parentLocation.left;
                        int toY = curRawY - parentLocation.top - v.getHeight() / 2;
                        int x = toX - v.getWidth() / 2;
                        x -= v.getLeft();
                        v.setTranslationX(x >= 0 ? x : 0);
                        int y = toY - v.getTop() - topMargin;
                        // Example: parent height 1000, view top 0, view height 100 and
                        // bottomMargin 20 give a maximum y of 880.
                        if (y + v.getTop() + v.getHeight() + bottomMargin > parentViewHeight) {
                            y = parentViewHeight - v.getHeight() - v.getTop() - bottomMargin;
                        }
                        if (y + v.getTop() - topMargin < 0) {
                            y = -v.getTop() + topMargin;
                        }
                        v.setTranslationY(y);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Both release and cancel snap the view to a side and restart the dim timer.
                    doPullOverAnimation(v);
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    v.setPressed(false);
                    // A release within 120 ms of the press counts as a click even after a drag;
                    // a cancel never does. The listener returns true for every event, so
                    // performClick is the only way the click listener fires.
                    if (event.getAction() == MotionEvent.ACTION_UP
                            && (!isDrag || System.currentTimeMillis() - lastDownTime < 120)) {
                        v.performClick();
                    }
                    break;
                default:
                    break;
            }
            return true;
        });
    }

    private void doPullOverAnimation(View floatView) {
        ObjectAnimator objectAnimator;
        // Compares the view's center with the parent's midpoint to choose the nearer side.
        if (floatView.getTranslationX() + floatView.getWidth() / 2.0f + floatView.getLeft() > parentViewWidth / 2.0f) {
            // Example: parent width 1080, view width 100, left 0 and rightMargin 20 give
            // translationX 960.
            objectAnimator = ObjectAnimator.ofFloat(floatView, "translationX", floatView.getTranslationX(), parentViewWidth - floatView.getWidth() - floatView.getLeft() - rightMargin);
        } else {
            objectAnimator = ObjectAnimator.ofFloat(floatView, "translationX", floatView.getTranslationX(), -floatView.getLeft() + leftMargin);
        }
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        objectAnimator.setDuration(200);
        objectAnimator.start();
        scheduleDim();
    }

    /**
     * Each call adds a new task to the same timer; only stopTimer removes them.
     */
    private void scheduleDim() {
        if (alphaTimer == null) {
            alphaTimer = new Timer();
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                ivFloating.post(() -> ivFloating.setAlpha(DEFAULT_HIDDEN_ALPHA));
            }
        };
        alphaTimer.schedule(timerTask, DEFAULT_DURATION);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleDim();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The dim timer's thread ends with the view; scheduleDim() starts a new one on attach.
        stopTimer();
        super.onDetachedFromWindow();
    }

    private void stopTimer() {
        if (alphaTimer != null) {
            // A cancelled Timer cannot schedule again, so it is dropped and scheduleDim() creates
            // a new one.
            alphaTimer.cancel();
            alphaTimer.purge();
            alphaTimer = null;
        }
    }
}
