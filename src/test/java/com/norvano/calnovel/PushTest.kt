/*
 * Tests the app's own push handling under Robolectric. A pass-through message broadcast to the app
 * becomes a notification on the app_notice channel. Its tap or removal is reported to the push
 * service, and a tap also starts PushHandleActivity above WebActivity.
 */
package com.norvano.calnovel

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.norvano.calnovel.ui.PushHandleActivity
import com.norvano.calnovel.ui.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** The push service delivers a pass-through message to the app's receivers. */
    private fun deliver(id: String, content: String): Notification? {
        // setPackage sends the broadcast only to this app's receivers, and idling the main looper
        // lets them run before the newest notification is read.
        app.sendBroadcast(Intent(MessageReceiver.ACTION_MESSAGE).setPackage(app.packageName)
                .putExtra(MessageReceiver.EXTRA_MESSAGE, CPushMessage(id, "New chapter", content)))
        idleMain()
        return notifications.activeNotifications.lastOrNull()?.notification
    }

    private fun runningTasks(vararg packages: String) {
        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Replaces the running task list with one task per package, each with a Main top activity.
        // Calling it with no argument leaves the list empty.
        shadowOf(activityManager).setTasks(packages.mapIndexed { i, name ->
            ActivityManager.RunningTaskInfo().apply { id = i; topActivity = ComponentName(name, "$name.Main") }
        })
    }

    @Test
    fun messageBecomesNotificationEachWithNewId() {
        val notification = deliver("m1", """{"content":"Chapter 3 is out","tp":1,"url":"https://shop.example/book/3"}""")!!
        assertEquals("app_notice", notification.channelId)
        assertEquals("New chapter", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Chapter 3 is out", notification.extras.getString(Notification.EXTRA_TEXT))
        deliver("m2", """{"content":"Chapter 4 is out","tp":0}""")
        // Two distinct ids among the active notifications show that the second message did not
        // replace the first.
        assertEquals(2, notifications.activeNotifications.map { it.id }.distinct().size)
    }

    @Test
    fun tapOpensThePushesPageAndIsReported() {
        deliver("m1", """{"content":"Chapter 3 is out","tp":1,"url":"https://shop.example/book/3"}""")!!.tap()
        assertEquals(listOf("click:m1"), pushService().reports)
        // PushHandleActivity on top of WebActivity: the newest start comes first.
        val handleIntent = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Robolectric only records started intents, so PushHandleActivity is built from the
        // captured intent here.
        val handle = Robolectric.buildActivity(PushHandleActivity::class.java, handleIntent).setup().get()
        val page = shadowOf(handle).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        // The handler is expected to open the message's url in WebActivity through the url extra
        // and then finish.
        assertEquals("https://shop.example/book/3", page.getStringExtra("url"))
        assertTrue(handle.isFinishing)
    }

    @Test
    fun removalIsReportedAsDismissed() {
        // The delete broadcast is handled only once the main looper runs, and it is then reported
        // as dismiss.
        deliver("m1", """{"content":"Chapter 3 is out","tp":0}""")!!.deleteIntent.send()
        idleMain()
        assertEquals(listOf("dismiss:m1"), pushService().reports)
    }

    @Test
    fun launchTapStartsAppOnlyWithoutTaskOrFront() {
        val launch = deliver("m1", """{"content":"Chapter 3 is out","tp":0}""")!!
        // Robolectric's app process is in the foreground: nothing to do.
        launch.tap()
        assertNull(shadowOf(app).nextStartedActivity)
        // In the background, with the task of its own that running tasks now list: it comes forward.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(emptyList())
        runningTasks(app.packageName)
        // Clearing the log makes the move-to-front entry found next come from this tap alone.
        ShadowLog.clear()
        launch.tap()
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(ShadowLog.getLogs().any { it.msg == "move task to front" })
        // With neither a foreground process nor any task, the tap starts WebActivity instead.
        runningTasks()
        launch.tap()
        assertEquals(WebActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun textThatIsNotJsonShowsNothingAndUnknownTypeOpensNoPage() {
        // Plain-text content posts no notification.
        assertNull(deliver("m1", "Chapter 3 is out"))
        // tp 2 still posts a notification whose tap starts PushHandleActivity, but that activity
        // opens no page and finishes.
        deliver("m2", """{"content":"Chapter 3 is out","tp":2,"url":"https://shop.example/book/3"}""")!!.tap()
        val handleIntent = shadowOf(app).nextStartedActivity
        shadowOf(app).nextStartedActivity // WebActivity beneath it
        val handle = Robolectric.buildActivity(PushHandleActivity::class.java, handleIntent).setup().get()
        assertNull(shadowOf(handle).nextStartedActivity)
        assertTrue(handle.isFinishing)
    }
}
