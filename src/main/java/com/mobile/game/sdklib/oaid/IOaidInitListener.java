/*
 * OaidHelper calls loadJniLibs before callFromReflect, then waits for the listener to hand back
 * the OAID.
 */
package com.mobile.game.sdklib.oaid;

import android.content.Context;

/**
 * One version of the MSA OAID SDK, reached by reflection: loadJniLibs prepares it, callFromReflect
 * asks it for the OAID.
 */
public interface IOaidInitListener {
    void loadJniLibs(Context context);

    void callFromReflect(Context context, OaidHelper.OaidListener listener);
}
