/*
 * Helpers shared by the Robolectric tests. They cover a local version server fed from a file under
 * target, a proxy that answers for the WeChat API, and functions that tap notifications, run Rx io
 * work synchronously, drain the main looper and launch WebActivity as Android does.
 */
package com.norvano.calnovel

import android.app.Activity
import android.app.Notification
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.webkit.WebView
import backend.VersionServer
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.norvano.calnovel.ui.WebActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.lang.reflect.Proxy
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

/**
 * The backend's stand-in on the port that surefire's calnovel.api.host names.
 */
object Backend {
    /**
     * start creates the server only once and keeps its first path. Later serve calls change the
     * answer by rewriting this same file.
     */
    private val data: Path = Paths.get("target", "versions.json")
    private var server: VersionServer? = null

    /** Serves the given text as the backend's data file from now on. */
    fun serve(json: String) {
        Files.write(data, json.toByteArray())
        start(data)
    }

    fun start(file: Path) {
        // The port is taken from the URI in the calnovel.api.host property, so requests to that
        // host reach this server.
        if (server == null) server = VersionServer(URI(System.getProperty("calnovel.api.host")).port, file)
    }
}

/**
 * Returns JSON text for one version entry. id and code both equal code, the name is code followed
 * by .0, and the file name and url are built from code; for example, version(3) is named 3.0.
 */
fun version(code: Int, enabled: Boolean = true) =
        """{"id":$code,"code":$code,"name":"$code.0","desc":"What's new in $code","filename":"app-$code.apk",""" +
                """"url":"http://127.0.0.1/app-$code.apk","enabled":$enabled}"""

/** The push service's stand-in that App registered with. */
fun pushService() = PushServiceFactory.getCloudPushService() as PushServiceFactory.LocalPushService

/** Taps a notification: its own content intent is sent. */
fun Notification.tap() {
    // send fires the PendingIntent, and its broadcast is handled only when the main looper is
    // idled.
    contentIntent.send()
    idleMain()
}

/** Runs Rx's io work on the calling thread, so its result is there once the main looper is idle. */
fun syncIo() = RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }

/** syncIo() for each test of a class, undone after it. */
class SyncIo : ExternalResource() {
    override fun before() = syncIo()

    /**
     * Passing null restores RxJava's default io scheduler.
     */
    override fun after() = RxJavaPlugins.setIoSchedulerHandler(null)
}

/**
 * Runs every task queued on the main looper, so broadcasts and posted work finish before the
 * assertions.
 */
fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Starts the launcher activity as Android does, with the given "url" extra. */
fun launchWeb(url: String? = null): ActivityController<WebActivity> {
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // The url extra is added only when a url is given, so a null url launches as the home screen
    // does.
    url?.let { launch.putExtra("url", it) }
    val controller = Robolectric.buildActivity(WebActivity::class.java, launch).setup()
    idleMain()
    // The WebView starts the page it was given.
    val web = controller.get().findViewById<WebView>(R.id.web)
    // The activity's own WebViewClient gets onPageStarted with the last loaded url and no favicon.
    shadowOf(web).webViewClient.onPageStarted(web, shadowOf(web).lastLoadedUrl, null)
    return controller
}

/** Calls a bridge method as the page's JavaScript does. */
fun Any.callJs(name: String, vararg args: Any?): Any? =
        javaClass.methods.first { it.name == name }.also { it.isAccessible = true }.invoke(this, *args)

/**
 * Plays WeChat's part as App.wxApi: reports WeChat installed or not, takes the requests (accepting
 * them or not), and hands an answer that arrives in an intent to its handler.
 */
class FakeWeChat(installed: Boolean = true, accepts: Boolean = true) {
    // Holds every request passed to sendReq, in order, whether it was accepted or not.
    val requests = mutableListOf<BaseReq>()

    init {
        // Only isWXAppInstalled, sendReq and handleIntent are answered. Any other method returns
        // false if its return type is boolean and null otherwise.
        App.wxApi = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
            when (method.name) {
                "isWXAppInstalled" -> installed
                "sendReq" -> requests.add(args[0] as BaseReq) && accepts
                "handleIntent" -> {
                    val extras = (args[0] as Intent).extras!!
                    // The command type extra chooses the response class: an auth command gives
                    // SendAuth.Resp and any other gives SendMessageToWX.Resp.
                    val resp = if (extras.getInt("_wxapi_command_type") == ConstantsAPI.COMMAND_SENDAUTH)
                        SendAuth.Resp(extras) else SendMessageToWX.Resp(extras)
                    (args[1] as IWXAPIEventHandler).onResp(resp)
                    // true tells the caller that the intent was handled.
                    true
                }
                else -> if (method.returnType == java.lang.Boolean.TYPE) false else null
            }
        } as IWXAPI
    }
}

/** Delivers WeChat's answer to a callback activity the way WeChat does, in the intent that starts it. */
fun <T : Activity> answer(activity: Class<T>, resp: BaseResp): T {
    // toBundle writes the response's fields into the extras, which the activity reads during
    // setup. Idling afterwards lets any posted work finish.
    val intent = Intent(RuntimeEnvironment.getApplication(), activity).putExtras(Bundle().also { resp.toBundle(it) })
    return Robolectric.buildActivity(activity, intent).setup().get().also { idleMain() }
}
