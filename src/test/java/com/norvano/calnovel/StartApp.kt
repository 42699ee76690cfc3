/*
 * Drains every activity start the launch recorded and prints each one. When ApkUpdateActivity
 * appears, it is built so that its update dialog's title and message can be printed too.
 */
package com.norvano.calnovel

import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.norvano.calnovel.ui.ApkUpdateActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.nio.file.Paths

/**
 * The README's start command, no test: starts the app as Android does (App from the manifest, then
 * the launcher WebActivity) and prints what the screen then holds. -Dcalnovel.versions=FILE serves
 * FILE through the backend's stand-in; -Dcalnovel.url=URL is the launcher intent's "url" extra.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        System.getProperty("calnovel.versions")?.let { Backend.start(Paths.get(it)) }
        // syncIo must run before launchWeb, so the version check started at launch finishes on
        // this thread before the screen is read.
        syncIo()
        val web = launchWeb(System.getProperty("calnovel.url")).get()
        val progress = web.findViewById<ProgressBar>(R.id.progressBar).visibility == View.VISIBLE
        println("== ${App.instance.javaClass.simpleName} started; screen: ${web.javaClass.simpleName}")
        println("== page: ${shadowOf(web.findViewById<WebView>(R.id.web)).lastLoadedUrl}")
        println("== progress bar: ${if (progress) "showing" else "hidden"}")
        val app = RuntimeEnvironment.getApplication()
        // nextStartedActivity removes each intent as it returns it, so the sequence ends at the
        // first null and prints every start once.
        generateSequence { shadowOf(app).nextStartedActivity }.forEach { started ->
            println("== opened: ${started.component?.className}")
            if (started.component?.className == ApkUpdateActivity::class.java.name) {
                // setup runs the activity's lifecycle so that it shows its dialog, which is then
                // read back as the latest dialog.
                Robolectric.buildActivity(ApkUpdateActivity::class.java, started).setup()
                val dialog = ShadowDialog.getLatestDialog()
                println("== dialog: ${dialog.findViewById<TextView>(R.id.alertTitle)?.text}: " +
                        "${dialog.findViewById<TextView>(android.R.id.message)?.text}")
            }
        }
    }
}
