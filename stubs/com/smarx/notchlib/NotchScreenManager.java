// Stand-in for NotchScreenTool's NotchScreenManager (com.smarx.notchlib, not served): reports the display
// cut-out the window's insets describe.
package com.smarx.notchlib;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;

public class NotchScreenManager {
    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    public interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }

    public static class NotchScreenInfo {
        public boolean hasNotch;
        public List<Rect> notchRects = new ArrayList<>();
    }

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    /** Answers once the window is laid out, from its cut-out (none when the display has none). */
    public void getNotchInfo(Activity activity, NotchScreenCallback callback) {
        View decor = activity.getWindow().getDecorView();
        decor.post(() -> {
            NotchScreenInfo info = new NotchScreenInfo();
            WindowInsets insets = decor.getRootWindowInsets();
            if (Build.VERSION.SDK_INT >= 28 && insets != null) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    info.hasNotch = !cutout.getBoundingRects().isEmpty();
                    info.notchRects.addAll(cutout.getBoundingRects());
                }
            }
            callback.onResult(info);
        });
    }
}
