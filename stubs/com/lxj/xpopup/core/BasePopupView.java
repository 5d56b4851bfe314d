// Stand-in for XPopup's BasePopupView (com.lxj:xpopup, not served): a plain Dialog holding the popup's view.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class BasePopupView {
    protected final Context context;
    protected final View contentView;
    private final boolean dismissOnTouchOutside;
    private Dialog dialog;

    protected BasePopupView(Context context, View contentView, boolean dismissOnTouchOutside) {
        this.context = context;
        this.contentView = contentView;
        this.dismissOnTouchOutside = dismissOnTouchOutside;
    }

    public BasePopupView show() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.setContentView(contentView);
            dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
        }
        dialog.show();
        return this;
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    public void smartDismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
