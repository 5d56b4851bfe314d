// Stand-in for AgentWeb (com.just.agentweb, not served): puts a real WebView into the given parent and
// loads the page with the extra headers.
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class AgentWeb {
    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private final Map<String, String> headers = new HashMap<>();
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /**
         * Adds no progress indicator in this stub, unlike AgentWeb, which shows a progress bar
         * over the page while it loads.
         */
        public Builder useDefaultIndicator() {
            return this;
        }

        /** A null value adds no header. */
        public Builder additionalHttpHeader(String url, String key, String value) {
            // The url argument is ignored in this stub, so every header goes with the one page
            // that go loads, while AgentWeb keeps its extra headers per URL.
            if (value != null) headers.put(key, value);
            return this;
        }

        public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            return this;
        }

        public Builder interceptUnkownUrl() {
            return this;
        }

        public Builder createAgentWeb() {
            return this;
        }

        public Builder ready() {
            return this;
        }

        public AgentWeb go(String url) {
            WebView webView = new WebView(activity);
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            parent.addView(webView, layoutParams);
            if (url != null) webView.loadUrl(url, headers);
            return new AgentWeb(webView);
        }
    }

    public class Settings {
        public WebSettings getWebSettings() {
            return webView.getSettings();
        }
    }

    public class LifeCycle {
        public void onResume() {
            webView.onResume();
        }

        public void onPause() {
            webView.onPause();
        }
    }

    public Settings getAgentWebSettings() {
        return new Settings();
    }

    public LifeCycle getWebLifeCycle() {
        return new LifeCycle();
    }

    public void destroy() {
        if (webView.getParent() instanceof ViewGroup) ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
    }
}
