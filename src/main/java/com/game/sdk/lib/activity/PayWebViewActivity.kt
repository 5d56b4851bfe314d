package com.game.sdk.lib.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.WebSettings
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.game.sdk.lib.GameSDKHelper
import com.game.sdk.lib.R
import com.game.sdk.lib.util.ProtocolType
import com.game.sdk.lib.util.StConstants
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient

import java.io.File

class PayWebViewActivity : AppCompatActivity() {

    /**
     * Stays null until onCreate builds it, so each lifecycle callback uses a safe call.
     */
    private var agentWeb: AgentWeb? = null
    /**
     * True only when a ProtocolType extra was present, which turns off the finish-on-return
     * behavior in onResume.
     */
    private var isProtocol = false
    /**
     * Stays true after the first onPause, so any later onResume in URL mode ends the activity.
     */
    private var isPaused = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.st_activity_web_view)
        val toolbar: Toolbar = findViewById(R.id.tb_sdk_web_title)
        val linearLayout: LinearLayout = findViewById(R.id.ll_sdk_web_view_layout)
        setSupportActionBar(toolbar)
        // The safe cast yields null when the extra is absent or of another type, which selects URL
        // mode.
        val protocolType: ProtocolType? = intent.getSerializableExtra(EXTRA_TYPE) as? ProtocolType
        val url: String?
        val title: String?
        val header: String?
        if (protocolType != null) {
            isProtocol = true
            // Overwrites the cache file on every launch, so the latest protocol text is shown; a
            // null result still creates the file.
            url = "file://${File(cacheDir, protocolType.assetFileName)
                .apply {
                    writeText(GameSDKHelper.getInstance().getProtocolContent(protocolType) ?: "")
                }
                .absolutePath
            }"
            title = protocolType.title
            header = null
        } else {
            // Any of these extras may be null, because the URL-mode start method accepts nullable
            // values.
            url = intent.getStringExtra("url")
            title = intent.getStringExtra("title")
            header = intent.getStringExtra("header")
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(title)
        // Builds the web view inside the layout and starts loading url at once; in protocol mode
        // the header passed here is null.
        agentWeb = AgentWeb.with(this).setAgentWebParent(linearLayout, LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            .useDefaultIndicator().additionalHttpHeader(url, "Referer", header)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK).interceptUnkownUrl().createAgentWeb()
            .ready().go(url)

        // These settings are applied after go(url) has been called, so they adjust a page that is
        // already loading.
        val webSettings: WebSettings? = agentWeb?.agentWebSettings?.webSettings

        // Makes the page use its viewport meta tag and zoom out to fit the content width.
        webSettings?.useWideViewPort = true

        webSettings?.loadWithOverviewMode = true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow behaves the same as the system back button.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Trace in URL mode: the first onResume runs with isPaused false and the page resumes;
        // onPause sets it true; the next onResume sets RESULT_OK and finishes.
        if (!isProtocol && isPaused) {
            setResult(RESULT_OK)
            finish()
            return
        }
        // The page is resumed only when the activity stays open.
        agentWeb?.webLifeCycle?.onResume()
    }

    override fun onPause() {
        super.onPause()
        agentWeb?.webLifeCycle?.onPause()
        // Set after the page is paused, and never cleared.
        isPaused = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the web view that AgentWeb created.
        agentWeb?.destroy()
    }

    companion object {
        private const val TAG = "WebViewActivity"
        /**
         * Key for the ProtocolType extra; its presence is what selects protocol mode in onCreate.
         */
        private const val EXTRA_TYPE = "type"

        @JvmStatic
        fun start(context: Activity, url: String?, title: String?, refererHeader: String?) {
            val intent = Intent(context, PayWebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            intent.putExtra("header", refererHeader)
            context.startActivityForResult(
                intent,
                StConstants.ST_REQUEST_CODE_PAY
            )
        }

        @JvmStatic
        fun start(context: Context, type: ProtocolType) {
            // Returns without launching anything when no protocol content is available; a plain
            // Context is enough because no result is expected.
            if (!GameSDKHelper.getInstance().hasProtocolContent())
                return
            val intent = Intent(context, PayWebViewActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            context.startActivity(intent)
        }
    }
}
