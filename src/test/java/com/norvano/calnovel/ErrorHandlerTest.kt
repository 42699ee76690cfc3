/*
 * Checks how Rx errors that no subscriber handled become toasts. Each error goes to
 * RxJavaPlugins.onError, which passes it to the handler the app installed, and the latest toast
 * text is read back.
 */
package com.norvano.calnovel

import android.content.Context
import android.net.ConnectivityManager
import com.norvano.calnovel.error.ErrorHandler
import com.norvano.calnovel.error.MyException
import io.reactivex.plugins.RxJavaPlugins
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ErrorHandlerTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The toast that App's handler shows for an Rx error nobody caught (Toaster drops a repeat). */
    private fun toastFor(error: Throwable): String? {
        // Clearing earlier toasts first means the text read back, or null, belongs to this error
        // alone.
        ShadowToast.reset()
        RxJavaPlugins.onError(error)
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Builds a Retrofit HttpException from a failed response with the given status and plain-text
     * body.
     */
    private fun http(code: Int, body: String) =
            HttpException(Response.error<Any>(code, ResponseBody.create(MediaType.parse("text/plain"), body)))

    @Test
    fun uncaughtRxErrorsBecomeToasts() {
        // Expected mapping: an unknown host shows the no-network text, a 404 shows its body, a 502
        // shows the generic network text, MyException shows its own message and anything else
        // shows the common error.
        assertEquals(app.getString(R.string.error_no_network), toastFor(UnknownHostException("api")))
        assertEquals("No such book", toastFor(http(404, "No such book")))
        assertEquals(app.getString(R.string.error_network_error), toastFor(http(502, "Bad gateway")))
        assertEquals("Share failed here", toastFor(MyException("Share failed here")))
        assertEquals(app.getString(R.string.common_error), toastFor(IllegalStateException("bug")))
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, even a 404 shows the no-network text, so connectivity takes
        // precedence over the error's kind.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals(app.getString(R.string.error_no_network), toastFor(http(404, "No such book")))
    }

    @Test
    fun errorOffTheMainThreadToastsThereAndIsLogged() {
        val error = MyException("Nothing was saved")
        ShadowToast.reset()
        // The error is raised on a separate, joined thread. The toast appears only after the main
        // looper runs, so it is expected on the main thread.
        thread { RxJavaPlugins.onError(error) }.join()
        idleMain()
        assertEquals("Nothing was saved", ShadowToast.getTextOfLatestToast())
        // No thread is left behind for the toast.
        assertFalse(Thread.getAllStackTraces().values.any { stack ->
            stack.any { it.className.startsWith(ErrorHandler::class.java.name) }
        })
        // The same Throwable object must reach the log.
        assertTrue(ShadowLog.getLogs().any { it.throwable === error })
    }
}
