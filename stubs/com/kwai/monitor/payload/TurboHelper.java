// Stand-in for the Kuaishou Turbo channel reader (payload), which is not served. The real one reads the
// channel written into the APK; this package carries none unless a run sets one.
package com.kwai.monitor.payload;

import android.content.Context;

public class TurboHelper {
    /** The channel packed into this APK; null when none is. */
    public static String packedChannel;

    public static String getChannel(Context context) {
        return packedChannel;
    }
}
