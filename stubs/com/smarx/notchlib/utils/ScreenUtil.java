// Stand-in for NotchScreenTool's ScreenUtil (com.smarx.notchlib, not served): the real display size.
package com.smarx.notchlib.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtil {
    /** Returns {width, height} of the whole display in pixels. */
    public static int[] getScreenSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return new int[]{size.x, size.y};
    }
}
