/*
 * Tests the version check that runs at launch and the update screen it opens. The SyncIo rule
 * keeps the check synchronous, each test serves a version list, and launchWeb triggers the check.
 */
package com.norvano.calnovel

import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.TextView
import com.norvano.calnovel.entity.Version
import com.norvano.calnovel.net.http.api.RetrofitProvider
import com.norvano.calnovel.ui.ApkUpdateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VersionCheckTest {
    private val app = RuntimeEnvironment.getApplication()

    @get:Rule
    val syncIo = SyncIo()

    private fun openUpdate(): Pair<ApkUpdateActivity, AlertDialog> {
        // Versions 1, 3 and 2 are served out of order, and version 3, the newest, is expected to
        // be offered.
        Backend.serve("[${version(1)}, ${version(3)}, ${version(2)}]")
        launchWeb()
        // The check is expected to start ApkUpdateActivity, whose setup shows an AlertDialog that
        // is read back as the latest dialog.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ApkUpdateActivity::class.java.name, started.component!!.className)
        val update = Robolectric.buildActivity(ApkUpdateActivity::class.java, started).setup().get()
        return update to ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun givenPageLoadsOnStartAndOnNewIntent() {
        val controller = launchWeb("https://shop.example/book/7")
        val web = shadowOf(controller.get().findViewById<WebView>(R.id.web))
        assertEquals("https://shop.example/book/7", web.lastLoadedUrl)
        // newIntent on the running activity loads the new url extra in the same WebView.
        controller.newIntent(Intent().putExtra("url", "https://shop.example/book/8"))
        assertEquals("https://shop.example/book/8", web.lastLoadedUrl)
    }

    @Test
    fun newerVersionOpensUpdateAndUpdateNowViewsItsUrl() {
        val (update, dialog) = openUpdate()
        assertEquals("New version 3.0", dialog.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        assertEquals("What's new in 3", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The positive button opens the version's url with ACTION_VIEW and finishes the update
        // screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        val view = shadowOf(update).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("http://127.0.0.1/app-3.apk", view.dataString)
        assertTrue(update.isFinishing)
    }

    @Test
    fun laterAndBackCloseTheUpdate() {
        val (later, laterDialog) = openUpdate()
        laterDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleMain()
        assertTrue(later.isFinishing)
        val (back, backDialog) = openUpdate()
        // Back on the dialog also finishes the screen and starts nothing.
        backDialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(back.isFinishing)
        assertNull(shadowOf(back).nextStartedActivity)
    }

    @Test
    fun sameOrDisabledVersionEmptyAnswerOrServerErrorOpenNothing() {
        // Covers the same version, a disabled newer version, an empty list and a body that is not
        // JSON. Each served text is also the assertion message, so a failure names its case.
        listOf("[${version(1)}]", "[${version(5, enabled = false)}]", "[]", "no json").forEach {
            Backend.serve(it)
            launchWeb()
            assertNull(it, shadowOf(app).nextStartedActivity)
        }
    }

    @Test
    fun converterChainGivesEmptyOptionalOrVersion() {
        Backend.serve("[]")
        // getLastVersion emits a wrapper whose value is null for an empty list, and for one entry
        // it is that Version with every field parsed.
        assertNull(RetrofitProvider.api.getLastVersion().blockingFirst().value)
        Backend.serve("[${version(2)}]")
        assertEquals(Version(2, 2, "2.0", "What's new in 2", "app-2.apk", "http://127.0.0.1/app-2.apk", true),
                RetrofitProvider.api.getLastVersion().blockingFirst().value)
    }
}
