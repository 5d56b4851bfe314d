// Stand-in for the ByteDance convert SDK's entry object, which is not served: records the init.
package com.bytedance.ads.convert;

import android.app.Application;

import com.bytedance.ads.convert.config.BDConvertConfig;

public class BDConvert {
    public static final BDConvert INSTANCE = new BDConvert();

    /** The application and config of the last init, null before. */
    public Application application;
    public BDConvertConfig config;

    /**
     * Only stores its arguments; the real init starts the SDK.
     */
    public void init(Application application, BDConvertConfig config) {
        this.application = application;
        this.config = config;
    }
}
