/*
 * Hosts one WebView that shows the shop site, or a URL passed in the launching intent, and
 * connects page scripts to native login, account and share features. configureWebView enables
 * JavaScript and installs a URL client. That client hands payment links to other apps and, as each
 * page starts, records whether the page is on the shop host. The "injector" bridge methods refuse
 * to act unless that flag is set. A page's auth() call starts a WeChat authorization; its result
 * comes back later as a broadcast, and handleWechatAuthResult passes the code into the page's
 * toLogin function.
 */
package com.norvano.calnovel.ui

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import com.norvano.calnovel.App
import com.norvano.calnovel.R
import com.norvano.calnovel.engine.share.WebPageShareImpl
import com.norvano.calnovel.entity.Version
import com.norvano.calnovel.net.http.api.RetrofitProvider
import com.norvano.calnovel.ui.base.BaseActivity
import com.norvano.calnovel.util.AccountManager
import com.norvano.calnovel.util.AppUtils
import com.norvano.calnovel.util.Logger
import com.norvano.calnovel.util.Optional
import com.norvano.calnovel.util.bindToLifecycle
import com.norvano.calnovel.util.StringUtils
import com.norvano.calnovel.util.Toaster
import com.norvano.calnovel.util.WebViewUtil
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import io.reactivex.functions.Consumer

class WebActivity : BaseActivity() {

    /**
     * Overrides the base class's empty actions list with the one action that onBroadcast handles,
     * so the string here and the one matched in onBroadcast must stay identical.
     */
    private val authActions = arrayOf("com.norvano.calnovel.action.AUTH_WECHAT")
    override val actions: Array<String>
        get() = authActions

    // The bridge answers only the shop's own pages; set as each page starts.
    @Volatile private var shopPage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web)

        val webView = findViewById<WebView>(R.id.web)
        val settings = webView.settings

        configureWebView(webView, settings)
        // The WebView is configured before the first load, so even the first page already has the
        // URL client, which sets shopPage, and the bridge.
        loadIntentUrl(intent)

        checkForUpdate()

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // A new intent reuses the same WebView and replaces its current page instead of opening a
        // second activity's worth of state.
        loadIntentUrl(intent)
    }

    /**
     * A null intent or a missing "url" extra both fall back to BASE_URL, so the shop home is the
     * default page.
     */
    private fun loadIntentUrl(intent: Intent?) {
        val intentUrl = intent?.getStringExtra("url")
        if (intentUrl != null) {
            findViewById<WebView>(R.id.web).loadUrl(intentUrl)
        } else {
            findViewById<WebView>(R.id.web).loadUrl(BASE_URL)
        }
    }

    override fun onPause() {
        super.onPause()

        // hideProgress routes the dismissal through runAfterResume, so the dialog opened by
        // requestWeChatAuth is cleared through the same queue that showed it.
        hideProgress()
    }

    override fun onDestroy() {
        super.onDestroy()

        WebViewUtil.destroy(findViewById<WebView>(R.id.web))
    }

    /**
     * The back key goes through finish(), so it steps back through the WebView history before
     * closing the activity.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Every finish() call becomes a history step while the WebView can go back; after visiting
     * pages A, B and C, two calls return to A and only the third closes the activity.
     */
    override fun finish() {
        if (findViewById<WebView>(R.id.web).canGoBack()) {
            findViewById<WebView>(R.id.web).goBack()
            return
        }

        super.finish()
    }

    /**
     * Failures of the version request go to NoOpErrorConsumer, so a failed check shows nothing to
     * the user.
     */
    private fun checkForUpdate() {
        RetrofitProvider.api
                .getLastVersion().bindToLifecycle(this)
                .subscribe(Consumer<Optional<Version>> { optional ->
                    val version = optional.value
                    version?.let {
                        // Opens the update screen only for an enabled version with a higher code;
                        // for example, installed code 12 and server code 13 opens it, while equal
                        // codes, a disabled version or an empty Optional do nothing.
                        if (version.enabled &&
                                AppUtils.versionCode(applicationContext) < version.code) {
                            ApkUpdateActivity.launch(applicationContext, version)
                        }
                    }
                }, NoOpErrorConsumer)
    }

    /**
     * JavaScript must be on for both the bridge and the toLogin call; file access is turned off
     * for every loaded page.
     */
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun configureWebView(webView: WebView, settings: WebSettings) {
        settings.javaScriptEnabled = true
        settings.loadWithOverviewMode = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        webView.webViewClient = UrlWebViewClient()
        webView.webChromeClient = CustomWebChromeClient()

        // Every page can see the interface under the name "injector", so each bridge method checks
        // shopPage itself before acting.
        webView.addJavascriptInterface(WebJsBridge(this), "injector")
    }

    /**
     * The base onBroadcast is marked CallSuper, so super is called before this action is matched.
     */
    override fun onBroadcast(context: Context, intent: Intent) {
        super.onBroadcast(context, intent)
        when (intent.action) {
            "com.norvano.calnovel.action.AUTH_WECHAT" -> handleWechatAuthResult(intent)
        }
    }

    /**
     * Any error code other than ERR_OK, including a user cancel, shows the auth_cancel toast and
     * passes nothing to the page.
     */
    private fun handleWechatAuthResult(intent: Intent) {
        val extras = intent.extras

        val errCode = extras.getInt("error_code")
        if (errCode != BaseResp.ErrCode.ERR_OK) {
            val cancelTip = getString(R.string.auth_cancel)
            Toaster.show(this, cancelTip, Toast.LENGTH_SHORT)
            return
        }

        val state = extras.getString("state")
        // The state must match the value that requestWeChatAuth sent, so results that carry any
        // other state are ignored.
        if (StringUtils.isEmpty(state) || state != "wechat_state") {
            return
        }
        val authCode = extras.getString("code")
        Logger.debug("wechat auth code received")

        // toLogin(code, appid)
        val script = "toLogin('$authCode', 'YOUR_WECHAT_APP_ID')"
        // evaluateJavascript exists only from KitKat; older devices run the same script as a
        // javascript: URL and get no return value, so ToLoginResultCallback logs only on newer
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById<WebView>(R.id.web).evaluateJavascript(script, ToLoginResultCallback)
        } else {
            findViewById<WebView>(R.id.web).loadUrl("javascript:$script")
        }
    }

    /**
     * When WeChat is missing, a toast is shown and no progress dialog appears; otherwise progress
     * is shown until onPause hides it, and the answer arrives through the AUTH_WECHAT broadcast.
     */
    private fun requestWeChatAuth() {
        val api = App.wxApi
        if (!api.isWXAppInstalled) {
            val tip = getString(R.string.wechat_not_installed)
            Toaster.show(this, tip, Toast.LENGTH_SHORT)
            return
        }

        showProgress()

        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_state"
        api.sendReq(req)
    }

    /**
     * JavascriptInterface methods run on a WebView thread rather than the UI thread, which is why
     * shopPage is volatile and auth() posts its work to runOnUiThread. Each method returns false
     * to the page when the current page is off the shop host.
     */
    private class WebJsBridge(private val activity: WebActivity) {

        @JavascriptInterface
        fun onLogin(uid: String): Boolean {
            if (!activity.shopPage) return false
            AccountManager.setAlias(activity, uid)
            return true
        }

        @JavascriptInterface
        fun onLogout(): Boolean {
            if (!activity.shopPage) return false
            AccountManager.clearAlias(activity)
            return true
        }

        @JavascriptInterface
        fun auth(): Boolean {
            if (!activity.shopPage) return false
            activity.runOnUiThread { activity.requestWeChatAuth() }
            return true
        }

        @JavascriptInterface
        fun share(url: String, title: String,
                  description: String, image: String,
                  panelTitle: String?
                  = App.instance.getString(R.string.share_panel_title)): Boolean {
            // showSharePanel shows nothing unless the activity is resumed, so true here reflects
            // only that the shopPage check passed.
            if (!activity.shopPage) return false
            val shareBean = WebPageShareImpl(url, title, description, image)
            activity.showSharePanel(shareBean, panelTitle)
            return true
        }

    }

    open inner class UrlWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Alipay and WeChat pay links are sent to another app as ACTION_VIEW intents, and a
            // pay_method_not_found toast is shown when no app can take them. http and https URLs
            // get default handling. Every other scheme returns true, so a link such as "tel:123"
            // is neither loaded nor forwarded.
            when {
                url.startsWith("alipays:") ||
                        url.startsWith("weixin://wap/pay?") -> {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    try {
                        startActivity(intent)
                    } catch (ignored: ActivityNotFoundException) {
                        val paymentMethodNotFoundTip = getString(R.string.pay_method_not_found)
                        Toaster.show(this@WebActivity, paymentMethodNotFoundTip, Toast.LENGTH_SHORT)
                    }

                    return true
                }
                url.startsWith("http") ||
                        url.startsWith("https") -> return super.shouldOverrideUrlLoading(view, url)
                else -> return true
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            shopPage = url != null && Uri.parse(url).host == Uri.parse(BASE_URL).host
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // Hides the layout's progress bar after every page load; this bar is separate from the
            // dialog that showProgress controls.
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }
    }

    open inner class CustomWebChromeClient : WebChromeClient()

    companion object {
        /**
         * Used both as the page loaded when no URL is given and as the host reference for
         * shopPage.
         */
        private const val BASE_URL = "https://shop.example"
    }

}
