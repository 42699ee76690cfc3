/*
 * Sets up the process at startup. onCreate publishes the instance and the private
 * SharedPreferences through companion fields, registers notification channels and turns off
 * WebView debugging. It then installs a global RxJava error handler, starts push and registers the
 * WeChat API.
 */
package com.norvano.calnovel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.webkit.WebView
import com.norvano.calnovel.error.ErrorHandler
import com.norvano.calnovel.prefs.PreferenceName
import com.norvano.calnovel.util.PushManager
import com.norvano.calnovel.util.notification.ChannelRegistrar
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins

/**
 * Application class
 */
class App: Application() {

    /**
     * These static handles are filled in onCreate, and reading any of them before it runs throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        @JvmStatic lateinit var instance: App
        @JvmStatic lateinit var prefs: SharedPreferences

        @JvmStatic lateinit var wxApi: IWXAPI
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first because ErrorConsumer reads instance once the RxJava handler is
        // installed.
        instance = this
        prefs = getSharedPreferences(PreferenceName.PREFS_NAME, Context.MODE_PRIVATE)

        ChannelRegistrar.register(this)

        setupWebView()

        setupRxErrorHandler()

        initSdk()

        registerWeChat()

        initReserved()
    }

    private fun setupWebView() {
        // setWebContentsDebuggingEnabled exists only from API 19, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false)
        }
    }

    private fun setupRxErrorHandler() {
        RxJavaPlugins.setErrorHandler(ErrorConsumer)
    }

    private fun initSdk() {
        PushManager.init(this)
    }

    /**
     * 注册到微信
     */
    private fun registerWeChat() {
        // Creates the API with signature checking on, then registers the same app id with WeChat.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true)
        wxApi.registerApp("YOUR_WEIXIN_APP_ID")
    }

    object ErrorConsumer: Consumer<Throwable> {

        override fun accept(throwable: Throwable?) {
            handleError(throwable)
        }

        private fun handleError(e: Throwable?) {
            // RxJava wraps errors it could not deliver in UndeliverableException, so the cause is
            // unwrapped, and a null result is dropped instead of reaching ErrorHandler.
            val error = if (e is UndeliverableException) e.cause else e
            error?.let {
                ErrorHandler.handle(instance, it)
            }
        }
    }

    private fun initReserved() {
        //TODO 初始化暂时留空，有需要可在下面添加
    }

}
