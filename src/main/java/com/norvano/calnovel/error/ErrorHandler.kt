/*
 * Turns a failure into at most one short toast and one log entry. HTTP and unknown-host errors get
 * a network-specific message, MyException shows its own message, and anything else gets a generic
 * string. A caller's callback may take the message instead of the toast, and toasts run on the
 * main thread.
 */
package com.norvano.calnovel.error

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.norvano.calnovel.App
import com.norvano.calnovel.R
import com.norvano.calnovel.util.Logger
import com.norvano.calnovel.util.NetworkUtils
import com.norvano.calnovel.util.Toaster
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException

object ErrorHandler {
    /**
     * A null context falls back to App.instance. Logging happens even when no message is shown.
     */
    fun handle(context: Context?, throwable: Throwable, callback: ((String) -> Boolean)? = null) {
        val targetContext = context ?: App.instance
        val message =
                when {
                    isNetworkError(throwable) -> getErrorMessage(targetContext, throwable)
                    throwable is MyException -> throwable.message
                    else -> targetContext.getString(R.string.common_error)
                }
        showToast(message, callback)

        // Prefers the cause's message, so a wrapped failure logs the underlying reason.
        val logMessage = throwable.cause?.message ?: throwable.message
        Logger.errorWithThrowable(logMessage, throwable)
    }

    private fun getErrorMessage(context: Context, throwable: Throwable): String? {
        val isRetriable = NetworkUtils.isRetriable(context, throwable)
        if (!isRetriable) {
            showToast(context.getString(R.string.error_no_network))
            // When NetworkUtils.isRetriable says no, the no-network toast is shown here and skips
            // the caller's callback. Returning null keeps handle from showing a second toast.
            return null // toast之后就不显示了
        }

        if (throwable is HttpException) {
            // Code 200 gives no message. A 4xx shows the server's error body text, and nothing
            // shows if that body is blank or unreadable. Any other code, such as 503, shows the
            // generic network error.
            return when (throwable.code()) {
                200 -> null
                in 400..499 -> getResponseMessage(throwable.response())
                else -> context.getString(R.string.error_network_error)
            }
        }

        // A retriable UnknownHostException reaches this point and shows nothing.
        return null
    }

    private fun showToast(message: String?, callback: ((String) -> Boolean)? = null) {
        if (message.isNullOrBlank()) {
            return
        }

        // A callback that returns true consumes the message. False or no callback falls through to
        // the toast.
        val handledByCaller = callback?.invoke(message)
        if (handledByCaller == true) return

        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toaster.show(App.instance, message, Toast.LENGTH_SHORT)
        } else Handler(Looper.getMainLooper()).post {
            Toaster.show(App.instance, message, Toast.LENGTH_SHORT)
        }
    }

    private fun getResponseMessage(response: Response<*>?, default: String = "") =
            ResponseBodyReader.readBody(response?.errorBody()).orEmpty().ifBlank { default }

    private fun isNetworkError(throwable: Throwable): Boolean =
            throwable is HttpException || throwable is UnknownHostException
}
