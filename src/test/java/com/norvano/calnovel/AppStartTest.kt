/*
 * Robolectric test of the app's start. It checks that the Application sets up its shared instance,
 * preferences, notification channel and push registration. It then checks that the launcher
 * activity loads its page with JavaScript enabled and a bridge attached.
 */
package com.norvano.calnovel

import android.app.NotificationManager
import android.content.Context
import android.webkit.WebView
import com.norvano.calnovel.ui.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appStartsAndLauncherLoadsTheShop() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(App.instance, app)
        // commit writes synchronously, so the value can be read back at once; the assertion ties
        // App.prefs to the file named preferences.
        App.prefs.edit().putString("k", "v").commit()
        assertEquals("v", app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("k", null))
        val notifications = app.getSystemService(NotificationManager::class.java)
        assertNotNull(notifications.getNotificationChannel("app_notice"))
        // The push registration is checked through a log entry under the tag CloudPushService
        // whose message is register.
        assertTrue(ShadowLog.getLogsForTag("CloudPushService").any { it.msg == "register" })

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(WebActivity::class.java, launch).setup().get()
        val web = shadowOf(activity.findViewById<WebView>(R.id.web))
        assertEquals("https://shop.example", web.lastLoadedUrl)
        assertNotNull(web.getJavascriptInterface("injector"))
        assertEquals(true, activity.findViewById<WebView>(R.id.web).settings.javaScriptEnabled)
    }
}
