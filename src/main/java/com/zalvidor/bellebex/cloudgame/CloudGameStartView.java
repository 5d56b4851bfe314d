package com.zalvidor.bellebex.cloudgame;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Centered start prompt. Close and back only make it invisible, so a later show() brings it back
 * without adding it again.
 */
public class CloudGameStartView extends BaseCustomView {

    ImageView ivStart;
    ImageView ivBack;
    TextView textView;
    private boolean showBackBtn = false;

    public CloudGameStartView(Context context) {
        super(context, true);
        initView();
    }

    @Override
    int getLayoutId() {
        return R.layout.st_cloud_game_start_view;
    }

    @Override
    int getCardViewId() {
        return R.id.cv_start;
    }

    private void initView() {
        textView = findViewById(R.id.tv_tips);
        final ImageView ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(view -> setVisibility(INVISIBLE));
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(view -> setVisibility(INVISIBLE));
        ivStart = findViewById(R.id.iv_start);
        ivStart.setOnClickListener(new DebounceClickListener(view -> {
            CloudGameManager.getInstance().startGame();
            hide();
        }));
    }

    /**
     * Call this before setTextView. It recomputes ivStart without the unsupported-server check
     * that setTextView applies.
     */
    public void setShowBackBtn(Boolean showBackBtn) {
        this.showBackBtn = showBackBtn;
        if (showBackBtn) {
            ivBack.setVisibility(VISIBLE);
            // With the back button shown, start is offered only when the tip text mentions auto
            // battle ("自动战斗").
            ivStart.setVisibility(hasAutoFightText() ? VISIBLE : GONE);
        } else {
            ivBack.setVisibility(GONE);
            ivStart.setVisibility(VISIBLE);
        }
    }

    public void setTextView(String msg) {
        textView.setText(msg);
        if (showBackBtn) {
            ivStart.setVisibility(hasAutoFightText() ? VISIBLE : GONE);
        }

        // This runs after the auto-battle check, so an unsupported-server tip always hides start
        // and turns back into the acknowledge button.
        if (hasUnsupportedServerText()){
            ivStart.setVisibility(GONE);
            ivBack.setVisibility(VISIBLE);
            ivBack.setBackgroundResource(R.drawable.st_cloud_game_know);
        } else {
            ivBack.setBackgroundResource(R.drawable.st_cloud_game_back);
        }
    }

    private boolean hasAutoFightText() {
        return textView.getText() != null && textView.getText().toString().contains("自动战斗");
    }

    private boolean hasUnsupportedServerText() {
        if (textView.getText() == null) return false;
        if (textView.getText().toString().contains("当前区服暂不支持")) {
            return true;
        }
        return false;
    }
}
