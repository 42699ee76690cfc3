/*
 * Checks WeChat sign-in and sharing as the web page drives them through its "injector" JavaScript
 * bridge, with FakeWeChat recording each request the app sends and answer() delivering WeChat's
 * reply to WXEntryActivity or WXPayEntryActivity. A sign-in answer ends either as a toLogin script
 * evaluated in the page's WebView or as a toast. Sharing goes from the bridge's share call to the
 * ShareDialogFragment panel. A click on one of its items starts ShareActivity with the chosen
 * ShareMethod. That activity builds and sends the SendMessageToWX request and finishes once it has
 * an outcome.
 */
package com.norvano.calnovel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import com.calnovel.channel_kit.wxapi.WXEntryActivity
import com.calnovel.channel_kit.wxapi.WXPayEntryActivity
import com.google.android.flexbox.FlexboxLayout
import com.norvano.calnovel.engine.share.ShareMethod
import com.norvano.calnovel.ui.base.dialog.LoadingDialog
import com.norvano.calnovel.ui.share.ShareActivity
import com.norvano.calnovel.ui.share.ShareDialogFragment
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Random

@RunWith(RobolectricTestRunner::class)
class WeChatTest {
    /**
     * Resolves the string resources that the expected toasts are compared with.
     */
    private val app = RuntimeEnvironment.getApplication()

    @get:Rule
    val syncIo = SyncIo()

    /**
     * Every answer carries the code "code-1"; the tests vary errCode and state, and an answer
     * whose state differs from the request's "wechat_state" must be ignored.
     */
    private fun authResp(errCode: Int, state: String) = SendAuth.Resp().also {
        it.errCode = errCode
        it.code = "code-1"
        it.state = state
    }

    /**
     * The last script the page's WebView evaluated, or null when none was, which is how an ignored
     * answer shows.
     */
    private fun lastScript(web: com.norvano.calnovel.ui.WebActivity) =
            shadowOf(web.findViewById<WebView>(R.id.web)).lastEvaluatedJavascript

    @Test
    fun authSignsInThroughWeChatsAnswer() {
        val weChat = FakeWeChat()
        val web = launchWeb().get()
        shadowOf(web.findViewById<WebView>(R.id.web)).getJavascriptInterface("injector").callJs("auth")
        // single() fails unless exactly one request was sent for the one auth call.
        val req = weChat.requests.single() as SendAuth.Req
        assertEquals("snsapi_userinfo", req.scope)
        assertEquals("wechat_state", req.state)
        // A LoadingDialog stays showing while the app waits for WeChat's answer.
        assertTrue(ShadowDialog.getLatestDialog() is LoadingDialog && ShadowDialog.getLatestDialog().isShowing)

        // An ERR_OK answer with the request's state: the callback activity finishes at once and
        // the page receives toLogin with the answer's code and the app id.
        val callback = answer(WXEntryActivity::class.java, authResp(BaseResp.ErrCode.ERR_OK, "wechat_state"))
        assertTrue(callback.isFinishing)
        assertEquals("toLogin('code-1', 'YOUR_WECHAT_APP_ID')", lastScript(web))
    }

    @Test
    fun authWithoutWeChatCancelledOrForeignAnswers() {
        val weChat = FakeWeChat(installed = false)
        val web = launchWeb().get()
        shadowOf(web.findViewById<WebView>(R.id.web)).getJavascriptInterface("injector").callJs("auth")
        // Without WeChat installed the call stops at a toast and nothing is sent.
        assertEquals(app.getString(R.string.wechat_not_installed), ShadowToast.getTextOfLatestToast())
        assertTrue(weChat.requests.isEmpty())

        // A cancel still yields the auth_cancel toast, even through the pay entry activity and
        // with no request pending.
        answer(WXPayEntryActivity::class.java, authResp(BaseResp.ErrCode.ERR_USER_CANCEL, "wechat_state"))
        assertEquals(app.getString(R.string.auth_cancel), ShadowToast.getTextOfLatestToast())
        // A successful answer with a foreign state evaluates no script at all.
        answer(WXEntryActivity::class.java, authResp(BaseResp.ErrCode.ERR_OK, "other_state"))
        assertNull(lastScript(web))
    }

    /** Opens the share panel from the page and picks the given item; returns ShareActivity's intent. */
    private fun pickShare(image: String, item: Int): android.content.Intent {
        val web = launchWeb().get()
        // The arguments are the page URL, a title with a line break, the description, the cover
        // image URI and the panel title, in the order the assertions below read them.
        shadowOf(web.findViewById<WebView>(R.id.web)).getJavascriptInterface("injector")
                .callJs("share", "https://shop.example/book/3", "Book\nThree", "A good book", image, "Share the book")
        idleMain()
        // The panel is looked up by the tag "share" only after idleMain; if it is not attached
        // yet, the cast of null fails the test.
        val dialog = (web.supportFragmentManager.findFragmentByTag("share") as ShareDialogFragment).dialog!!
        assertEquals("Share the book", dialog.findViewById<TextView>(R.id.shareTitle).text.toString())
        assertTrue(dialog.findViewById<Button>(R.id.shareCancel) != null)
        val items = dialog.findViewById<FlexboxLayout>(R.id.shareItemContainer)
        // Index 0 is WeChat, which maps to ShareMethod.FRIEND and the session scene; index 1 is
        // Moments, which maps to the timeline scene.
        assertEquals(listOf("WeChat", "Moments"), (0 until items.childCount).map {
            items.getChildAt(it).findViewById<TextView>(R.id.shareLabel).text.toString()
        })
        items.getChildAt(item).performClick()
        // The click starts ShareActivity; its intent is returned so each test can build that
        // activity itself.
        return shadowOf(web).nextStartedActivity
    }

    private fun imageFile(size: Int): String {
        // A fixed seed paints the same noise on every run; random pixels barely compress, so a
        // 1000 px square stays a large PNG that the app must shrink into a thumbnail.
        val random = Random(1)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        for (x in 0 until size) for (y in 0 until size) bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)))
        val file = File.createTempFile("cover", ".png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A file: URI string, the form in which the page hands the image to the bridge.
        return file.toURI().toString()
    }

    /**
     * Fails unless exactly one request was recorded.
     */
    private fun sentMessage(weChat: FakeWeChat) = weChat.requests.single() as SendMessageToWX.Req

    @Test
    fun sharePanelSendsTheWebPageToWeChat() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val weChat = FakeWeChat()
        val intent = pickShare(imageFile(1000), 0)
        assertEquals(ShareMethod.FRIEND, intent.getSerializableExtra("share_method"))
        // setup() takes ShareActivity through create, start and resume, and the request has been
        // sent by then.
        val share = Robolectric.buildActivity(ShareActivity::class.java, intent).setup().get()
        val req = sentMessage(weChat)
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene)
        // The line break in "Book\nThree" is dropped from the title.
        assertEquals("BookThree", req.message.title)
        assertEquals("A good book", req.message.description)
        assertEquals("https://shop.example/book/3", (req.message.mediaObject as WXWebpageObject).webpageUrl)
        val thumb = req.message.thumbData
        // A 1000 px cover becomes a 250 px wide thumbnail of at most 32 * 1024 = 32768 bytes.
        assertTrue(thumb.size <= 32 * 1024)
        assertEquals(250, BitmapFactory.decodeByteArray(thumb, 0, thumb.size).width)
        assertTrue(share.isFinishing)
    }

    @Test
    fun shareWithoutImageRefusedOrAnswered() {
        // With accepts = false the send fails, which must still end in the share_error toast and a
        // finished activity.
        val weChat = FakeWeChat(accepts = false)
        val share = Robolectric.buildActivity(ShareActivity::class.java, pickShare("", 1)).setup().get()
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sentMessage(weChat).scene)
        val thumb = sentMessage(weChat).message.thumbData
        // With an empty image the thumbnail is 48 px wide.
        assertEquals(48, BitmapFactory.decodeByteArray(thumb, 0, thumb.size).width)
        assertEquals(app.getString(R.string.share_error), ShadowToast.getTextOfLatestToast())
        assertTrue(share.isFinishing)

        // Io work that never runs keeps ShareActivity open until WeChat's answer comes.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { } }
        // The second share picks WeChat (index 0) while the Io scheduler is stalled.
        val waiting = Robolectric.buildActivity(ShareActivity::class.java, pickShare("", 0)).setup().get()
        assertFalse(waiting.isFinishing)
        // A default SendMessageToWX.Resp has errCode 0, which is ERR_OK, and its arrival finishes
        // the waiting activity.
        answer(WXEntryActivity::class.java, SendMessageToWX.Resp())
        assertTrue(waiting.isFinishing)
    }
}
