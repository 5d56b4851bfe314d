// Stand-in for XPopup (com.lxj:xpopup, not served): the builder's loading and confirm popups, shown as
// plain dialogs.
package com.lxj.xpopup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;

public class XPopup {
    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public static class LoadingPopupView extends BasePopupView {
        private final TextView titleView;

        LoadingPopupView(Context context, LinearLayout view, TextView titleView, boolean dismissOnTouchOutside) {
            super(context, view, dismissOnTouchOutside);
            this.titleView = titleView;
        }

        public LoadingPopupView setTitle(CharSequence title) {
            titleView.setText(title);
            titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
            return this;
        }
    }

    public static class Builder {
        private final Context context;
        private boolean dismissOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnTouchOutside(Boolean dismiss) {
            dismissOnTouchOutside = dismiss;
            return this;
        }

        public LoadingPopupView asLoading() {
            LinearLayout layout = new LinearLayout(context);
            layout.setPadding(40, 40, 40, 40);
            layout.addView(new ProgressBar(context));
            TextView title = new TextView(context);
            title.setVisibility(View.GONE);
            layout.addView(title);
            return new LoadingPopupView(context, layout, title, dismissOnTouchOutside);
        }

        /** Binds the title, content and the two buttons found by their ids in bindLayoutId. */
        public BasePopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelText,
                CharSequence confirmText, OnConfirmListener confirmListener, OnCancelListener cancelListener,
                boolean isHideCancel, int bindLayoutId) {
            // A bindLayoutId of 0 is not handled in this stub and inflating it fails, whereas
            // XPopup falls back to its own confirm layout.
            View view = LayoutInflater.from(context).inflate(bindLayoutId, null, false);
            BasePopupView popup = new BasePopupView(context, view, dismissOnTouchOutside) { };
            // An empty title stays visible in this stub, whereas XPopup's confirm popup hides the
            // title view when the title is empty.
            this.<TextView>find(view, "tv_title").setText(title);
            this.<TextView>find(view, "tv_content").setText(content);
            TextView cancel = find(view, "tv_cancel");
            TextView confirm = find(view, "tv_confirm");
            cancel.setText(cancelText);
            confirm.setText(confirmText);
            if (isHideCancel) cancel.setVisibility(View.GONE);
            cancel.setOnClickListener(v -> {
                popup.smartDismiss();
                if (cancelListener != null) cancelListener.onCancel();
            });
            confirm.setOnClickListener(v -> {
                popup.smartDismiss();
                if (confirmListener != null) confirmListener.onConfirm();
            });
            return popup;
        }

        private <T extends View> T find(View view, String name) {
            return view.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
        }
    }
}
