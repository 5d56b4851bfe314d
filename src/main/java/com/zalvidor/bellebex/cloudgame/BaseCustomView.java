package com.zalvidor.bellebex.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.bellebex.commonlib.utils.LogUtil;

/**
 * Overlay view added straight to the activity's decor view. Its layout is inflated in this
 * constructor, before any subclass constructor body runs.
 */
public abstract class BaseCustomView extends FrameLayout {
    private boolean inCenter;

    public BaseCustomView(@NonNull Context context) {
        this(context, false);
    }

    public BaseCustomView(@NonNull Context context, boolean inCenter) {
        super(context);
        this.inCenter = inCenter;
        // This runs during super construction, so getLayoutId and getCardViewId must not depend on
        // subclass fields, which are still unset here.
        setContentView();
    }

    private void setContentView() {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        setCardViewAlpha();
    }

    abstract int getLayoutId();

    /**
     * 显示布局
     */
    public void show(Activity activity) {
        // If the view is already attached, only make it visible again. Never add it a second time:
        // addView throws for a view that already has a parent.
        if (hasParent()) {
            if (getVisibility() == View.INVISIBLE) {
                setVisibility(VISIBLE);
            }
            return;
        }

        if (inCenter) {
            // MATCH_PARENT in both directions, so the centered content covers the whole window.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            params.gravity = Gravity.CENTER;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this, params);
        }
        else {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this);
        }
    }

    /**
     * 判断是否有parentView
     */
    public boolean hasParent() {
        if (getParent() == null) {
            return false;
        }
        else {
            // Also requires the parent to actually list this view as a child.
            return ((ViewGroup) getParent()).indexOfChild(BaseCustomView.this) >= 0;
        }
    }

    /**
     * 隐藏布局
     */
    public void hide() {
        setVisibility(INVISIBLE);
    }

    /**
     * 从界面中移除
     */
    public void dismiss(Activity activity) {
        if (hasParent()){
            // A null activity leaves the view attached. Removal errors are only logged.
            if (activity != null) {
                try {
                    ((ViewGroup) activity.getWindow().getDecorView()).removeView(BaseCustomView.this);
                    LogUtil.print("dismiss cloud view");
                }catch (Exception e){
                    LogUtil.print("dismiss view error");
                    LogUtil.print(e.toString());
                }
            }
        }
    }

    abstract int getCardViewId();
    /**
     * CardView 设置透明度
     */
    protected void setCardViewAlpha(){
        final int id = getCardViewId();
        // 0 means the subclass has no card view.
        if (id != 0) {
            CardView cardView = findViewById(id);
            if (cardView != null) {
                // 229 of 255 keeps the card background about 90% opaque.
                cardView.getBackground().setAlpha(229);
            }
        }
    }
}
