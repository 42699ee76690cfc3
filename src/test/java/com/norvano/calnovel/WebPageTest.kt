/*
 * Checks how WebActivity's WebView treats the page: which links its WebViewClient opens elsewhere,
 * blocks or lets load, and how back walks the page history. It also checks how the "injector"
 * bridge's login and logout calls store the user id and bind the push alias through the in-memory
 * push service. JUnit makes a new instance for each test, so the fields launch a fresh WebActivity
 * every time.
 */
package com.norvano.calnovel

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import com.norvano.calnovel.ui.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity: WebActivity = launchWeb().get()
    private val webView = activity.findViewById<WebView>(R.id.web)
    private val web = shadowOf(webView)

    /**
     * True means the client took the URL itself and the WebView won't load it; false lets the
     * WebView load it.
     */
    private fun link(url: String) = web.webViewClient.shouldOverrideUrlLoading(webView, url)

    @Test
    fun linksGoToTheirPlaceAndFinishedPageHidesProgress() {
        val alipay = "alipays://platformapi/startapp?appId=1"
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(alipay)),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "pay"; name = "Pay" } })
        // With checkActivities(true), starting an intent that nothing resolves throws, so only the
        // alipays handler registered above lets that link start.
        shadowOf(app).checkActivities(true)
        assertTrue(link(alipay))
        // The app opens the link with an intent that carries the same URI.
        assertEquals(alipay, shadowOf(activity).nextStartedActivity.dataString)
        // Links of the web site stay in the WebView.
        assertFalse(link("https://shop.example/book/1"))

        web.webViewClient.onPageFinished(webView, "https://shop.example")
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progressBar).visibility)
    }

    @Test
    fun payLinkWithoutAppToastsAndOtherSchemesAreBlocked() {
        shadowOf(app).checkActivities(true)
        // No app is registered for weixin: here, so the pay link is taken and turned into the
        // pay_method_not_found toast instead of a start.
        assertTrue(link("weixin://wap/pay?prepayid=1"))
        assertEquals(app.getString(R.string.pay_method_not_found), ShadowToast.getTextOfLatestToast())
        // Other schemes such as tel: are taken as well but start nothing.
        assertTrue(link("tel:10086"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun backWalksHistoryBeforeClosing() {
        // Back goes back in the page's history while there is one, and closes the app only then.
        web.setCanGoBack(true)
        activity.onBackPressed()
        // goBack runs once and the activity stays open.
        assertEquals(1, web.goBackInvocations)
        assertFalse(activity.isFinishing)
        web.setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loginStoresUserAndRebindsAliasLogoutClearsBoth() {
        val bridge = web.getJavascriptInterface("injector")
        // The second login replaces the first: only uid_42 stays bound, not uid_7.
        bridge.callJs("onLogin", "7")
        bridge.callJs("onLogin", "42")
        assertEquals("42", App.prefs.getString("user_id", null))
        assertEquals(setOf("uid_42"), pushService().aliases)
        bridge.callJs("onLogout")
        // Logout leaves an empty user id in the preferences rather than a missing key, and it
        // unbinds every alias.
        assertEquals("", App.prefs.getString("user_id", null))
        assertEquals(emptySet<String>(), pushService().aliases)

        // A page of another site gets no answer from the bridge.
        web.webViewClient.onPageStarted(webView, "https://other.example/", null)
        // The bridge answers false and changes neither the stored user nor the aliases.
        assertEquals(false, bridge.callJs("onLogin", "13"))
        assertEquals("", App.prefs.getString("user_id", null))
        assertEquals(emptySet<String>(), pushService().aliases)
    }

    @Test
    fun failedAliasRemovalAddsNoAlias() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Without an active network the push service fails every call.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // Cleared so the log holds only this login's calls.
        ShadowLog.clear()
        web.getJavascriptInterface("injector").callJs("onLogin", "9")
        assertEquals("9", App.prefs.getString("user_id", null))
        val calls = ShadowLog.getLogsForTag("CloudPushService").map { it.msg }
        // Login first removes all aliases with a null alias and adds the new one only after that
        // succeeds; here the removal fails, so no addAlias follows, while the user id is stored
        // anyway.
        assertTrue(calls.contains("removeAlias null"))
        assertFalse(calls.any { it.startsWith("addAlias") })
    }
}
