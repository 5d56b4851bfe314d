// Stand-in for the ByteDance Hume channel reader, which is not served. The real one reads the
// channel written into the APK; this package carries none unless a run sets one.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    /** The channel packed into this APK; null when none is. */
    public static String packedChannel;

    public static String getChannel(Context context) {
        return packedChannel;
    }
}
