// Stand-in for UMVerify's auth page settings (one-key sign-in service, not served): the builder keeps
// each setting by name; there is no auth page to apply them to.
package com.umeng.umverify.view;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class UMAuthUIConfig {
    public final Map<String, Object> settings;

    private UMAuthUIConfig(Map<String, Object> settings) {
        this.settings = settings;
    }

    public static class Builder {
        private final Map<String, Object> settings = new LinkedHashMap<>();

        public Builder setAppPrivacyOne(String name, String url) {
            settings.put("AppPrivacyOne", Arrays.asList(name, url));
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            settings.put("AppPrivacyTwo", Arrays.asList(name, url));
            return this;
        }

        public Builder setAppPrivacyColor(int base, int color) {
            settings.put("AppPrivacyColor", Arrays.asList(base, color));
            return this;
        }

        public Builder setNumberColor(int v) {
            settings.put("NumberColor", v);
            return this;
        }

        public Builder setNumberSize(int v) {
            settings.put("NumberSize", v);
            return this;
        }

        public Builder setPrivacyTextSize(int v) {
            settings.put("PrivacyTextSize", v);
            return this;
        }

        public Builder setPrivacyBefore(String v) {
            settings.put("PrivacyBefore", v);
            return this;
        }

        public Builder setSwitchAccText(String v) {
            settings.put("SwitchAccText", v);
            return this;
        }

        public Builder setSwitchAccTextSize(int v) {
            settings.put("SwitchAccTextSize", v);
            return this;
        }

        public Builder setSwitchOffsetY_B(int v) {
            settings.put("SwitchOffsetY_B", v);
            return this;
        }

        public Builder setSwitchAccHidden(boolean v) {
            settings.put("SwitchAccHidden", v);
            return this;
        }

        public Builder setSwitchAccTextColor(int v) {
            settings.put("SwitchAccTextColor", v);
            return this;
        }

        public Builder setLogBtnText(String v) {
            settings.put("LogBtnText", v);
            return this;
        }

        public Builder setLogBtnTextSize(int v) {
            settings.put("LogBtnTextSize", v);
            return this;
        }

        public Builder setLogBtnLayoutGravity(int v) {
            settings.put("LogBtnLayoutGravity", v);
            return this;
        }

        public Builder setLogBtnTextColor(int v) {
            settings.put("LogBtnTextColor", v);
            return this;
        }

        public Builder setLogBtnHeight(int v) {
            settings.put("LogBtnHeight", v);
            return this;
        }

        public Builder setLogBtnWidth(int v) {
            settings.put("LogBtnWidth", v);
            return this;
        }

        public Builder setLogBtnBackgroundPath(String v) {
            settings.put("LogBtnBackgroundPath", v);
            return this;
        }

        public Builder setPrivacyState(boolean v) {
            settings.put("PrivacyState", v);
            return this;
        }

        public Builder setCheckedImgPath(String v) {
            settings.put("CheckedImgPath", v);
            return this;
        }

        public Builder setUncheckedImgPath(String v) {
            settings.put("UncheckedImgPath", v);
            return this;
        }

        public Builder setLogBtnToastHidden(boolean v) {
            settings.put("LogBtnToastHidden", v);
            return this;
        }

        public Builder setStatusBarColor(int v) {
            settings.put("StatusBarColor", v);
            return this;
        }

        public Builder setLogBtnOffsetY_B(int v) {
            settings.put("LogBtnOffsetY_B", v);
            return this;
        }

        public Builder setStatusBarHidden(boolean v) {
            settings.put("StatusBarHidden", v);
            return this;
        }

        public Builder setStatusBarUIFlag(int v) {
            settings.put("StatusBarUIFlag", v);
            return this;
        }

        public Builder setLightColor(boolean v) {
            settings.put("LightColor", v);
            return this;
        }

        public Builder setNavColor(int v) {
            settings.put("NavColor", v);
            return this;
        }

        public Builder setNavText(String v) {
            settings.put("NavText", v);
            return this;
        }

        public Builder setNavReturnHidden(boolean v) {
            settings.put("NavReturnHidden", v);
            return this;
        }

        public Builder setPageBackgroundPath(String v) {
            settings.put("PageBackgroundPath", v);
            return this;
        }

        public Builder setVendorPrivacyPrefix(String v) {
            settings.put("VendorPrivacyPrefix", v);
            return this;
        }

        public Builder setVendorPrivacySuffix(String v) {
            settings.put("VendorPrivacySuffix", v);
            return this;
        }

        public Builder setProtocolLayoutGravity(int v) {
            settings.put("ProtocolLayoutGravity", v);
            return this;
        }

        public Builder setPrivacyOffsetY_B(int v) {
            settings.put("PrivacyOffsetY_B", v);
            return this;
        }

        public Builder setSloganHidden(boolean v) {
            settings.put("SloganHidden", v);
            return this;
        }

        public Builder setProtocolGravity(int v) {
            settings.put("ProtocolGravity", v);
            return this;
        }

        public Builder setNumFieldOffsetY_B(int v) {
            settings.put("NumFieldOffsetY_B", v);
            return this;
        }

        public Builder setLogoHeight(int v) {
            settings.put("LogoHeight", v);
            return this;
        }

        public Builder setLogoWidth(int v) {
            settings.put("LogoWidth", v);
            return this;
        }

        public Builder setDialogWidth(int v) {
            settings.put("DialogWidth", v);
            return this;
        }

        public Builder setDialogHeight(int v) {
            settings.put("DialogHeight", v);
            return this;
        }

        public Builder setLogoImgPath(String v) {
            settings.put("LogoImgPath", v);
            return this;
        }

        public Builder setLogoOffsetY_B(int v) {
            settings.put("LogoOffsetY_B", v);
            return this;
        }

        public Builder setScreenOrientation(int v) {
            settings.put("ScreenOrientation", v);
            return this;
        }

        public UMAuthUIConfig create() {
            return new UMAuthUIConfig(settings);
        }
    }
}
