/*
 * Tests the push path without a device. Messages go straight to PushReceiver.onReceive, and
 * notifications are read from the shadow NotificationManager. A MethodChannel subclass records
 * what would reach Flutter. All tests share NotiResponseHandler.INSTANCE, so tearDown clears its
 * channel and buffered extras and each test starts with neither.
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
import com.calnovel.channel_kit.notification.NotiResponseHandler
import com.calnovel.channel_kit.notification.PopupPushActivity
import com.calnovel.channel_kit.notification.PushReceiver
import com.norvano.calnovel.ui.WebActivity
import io.flutter.plugin.common.MethodChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChannelKitTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * Filled by the overridden invokeMethod with (method, arguments) pairs in arrival order.
     */
    private val calls = mutableListOf<Pair<String, Any?>>()

    /** The host's part: the Flutter side's channel, recording what reaches it. */
    private fun hostChannel() = NotiResponseHandler.INSTANCE.setChannel(object : MethodChannel("channel_kit") {
        override fun invokeMethod(method: String, arguments: Any?) {
            calls.add(method to arguments)
        }
    })

    @After
    fun tearDown() {
        NotiResponseHandler.INSTANCE.setChannel(null)
        // Extras that arrive while no channel is set stay in bufferNoticeExt, so clearing it keeps
        // one test's buffer out of the next.
        NotiResponseHandler.INSTANCE.bufferNoticeExt = null
    }

    /** The push stand-in's delivery to channel_kit's receiver. */
    private fun deliver(intent: Intent) = PushReceiver().onReceive(app, intent)

    /**
     * Delivers a pass-through message titled Notice with the given content, then returns the last
     * active notification, or null when nothing was posted.
     */
    private fun message(content: String): Notification? {
        deliver(Intent(MessageReceiver.ACTION_MESSAGE)
                .putExtra(MessageReceiver.EXTRA_MESSAGE, CPushMessage("k1", "Notice", content)))
        return notifications.activeNotifications.lastOrNull()?.notification
    }

    private fun opened() = Intent(MessageReceiver.ACTION_OPENED).putExtra(MessageReceiver.EXTRA_TITLE, "Notice")
            .putExtra(MessageReceiver.EXTRA_SUMMARY, "Sale").putExtra(MessageReceiver.EXTRA_EXT, """{"bookId":"3"}""")

    @Test
    fun popupStoresExtrasAndOpensTheLauncher() {
        val popup = Robolectric.buildActivity(PopupPushActivity::class.java,
                opened().setClass(app, PopupPushActivity::class.java)).setup().get()
        // The popup is expected to buffer the ext JSON as a string map, start WebActivity and
        // finish itself.
        assertEquals(mapOf("bookId" to "3"), NotiResponseHandler.INSTANCE.bufferNoticeExt)
        assertEquals(WebActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(popup.isFinishing)

        // With WebActivity removed there is no activity to start, yet the popup still finishes.
        shadowOf(app.packageManager).removeActivity(ComponentName(app, WebActivity::class.java))
        val alone = Robolectric.buildActivity(PopupPushActivity::class.java,
                opened().setClass(app, PopupPushActivity::class.java)).setup().get()
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(alone.isFinishing)
    }

    @Test
    fun messageTapSendsPayloadToFlutterAndRemovalIsReported() {
        hostChannel()
        // The content's b field is itself JSON text, and the posted notification shows that inner
        // text unchanged.
        val notification = message("""{"a":1,"b":"{\"bookId\":\"3\"}"}""")!!
        assertEquals("app_notice", notification.channelId)
        assertEquals("""{"bookId":"3"}""", notification.extras.getString(Notification.EXTRA_TEXT))
        notification.tap()
        // Exactly one call, onReceiveMessage, is expected, with code 1, the platform name and b
        // parsed into a map.
        assertEquals(listOf("onReceiveMessage" to mapOf("code" to 1, "platform" to "Android",
                "message" to mapOf("bookId" to "3"))), calls)
        notification.deleteIntent.send()
        idleMain()
        // Reports are recorded as action:messageId, so the tap and then the removal of k1 appear
        // in that order.
        assertEquals(listOf("click:k1", "dismiss:k1"), pushService().reports)

        // With the channel set, an opened intent's ext map also reaches Flutter as the message of
        // the last call.
        deliver(opened())
        assertEquals(mapOf("bookId" to "3"), (calls.last().second as Map<*, *>)["message"])
    }

    @Test
    fun launchTypeStartsAppOnlyInBackgroundWithoutTask() {
        // a is 0 here. The first tap comes while Robolectric shows the app's process in the
        // foreground, and it starts nothing.
        val notification = message("""{"a":0,"b":"{}"}""")!!
        notification.tap()
        assertNull(shadowOf(app).nextStartedActivity)
        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // With empty process and task lists the app has no foreground process and no task, and the
        // next tap starts WebActivity.
        shadowOf(activityManager).setProcesses(emptyList())
        shadowOf(activityManager).setTasks(emptyList())
        notification.tap()
        assertEquals(WebActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun textThatIsNotJsonShowsNothingAndWithoutChannelExtrasAreBuffered() {
        // Content that is not JSON posts nothing, so message returns null.
        assertNull(message("Sale today"))
        // No channel was set in this test, so the opened extras are buffered. A later tap replaces
        // the buffer with its own b map.
        deliver(opened())
        assertEquals(mapOf("bookId" to "3"), NotiResponseHandler.INSTANCE.bufferNoticeExt)
        message("""{"a":1,"b":"{\"bookId\":\"4\"}"}""")!!.tap()
        assertEquals(mapOf("bookId" to "4"), NotiResponseHandler.INSTANCE.bufferNoticeExt)
    }
}
