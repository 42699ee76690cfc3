/*
 * Shares the IShareable from the launching intent through the WeChat SDK, then closes. onCreate
 * shows progress and sends on an IO thread. There a WXMediaMessage gets the title, description, an
 * optional page URL and a thumbnail, which ShareImageTask downloads into a temporary Uri and which
 * falls back to the shareable's icon. Success, errors, onStop and the share broadcast each end in
 * finishAndCleanUp on the UI thread.
 */
package com.norvano.calnovel.ui.share

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import com.norvano.calnovel.App
import com.norvano.calnovel.R
import com.norvano.calnovel.engine.share.IShareable
import com.norvano.calnovel.engine.share.IWebPageShareable
import com.norvano.calnovel.engine.share.ShareMethod
import com.norvano.calnovel.error.ErrorHandler
import com.norvano.calnovel.error.MyException
import com.norvano.calnovel.ui.base.BaseActivity
import com.norvano.calnovel.util.BitmapUtils
import com.norvano.calnovel.util.FileUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.io.OutputStream
import java.net.URL
import java.util.concurrent.Executors

class ShareActivity : BaseActivity() {
    private val previewSize = 800
    private val bufferSize = 1024 * 128
    /**
     * Size and 32768-byte cap passed to BitmapUtils.compressRotatedBytes for the thumbnail.
     */
    private val thumbSize = 400
    private val thumbMaxBytes = 32 * 1024
    private val executor = Executors.newFixedThreadPool(3)

    val share: IShareable by lazy {
        // Throws on first access if the intent lacks the parcelable, which in practice happens
        // inside sendToWeChat on the IO thread.
        intent?.getParcelableExtra<IShareable>("share") ?: throw IllegalStateException("share object is null")
    }

    private val shareMethod: ShareMethod by lazy {
        intent?.getSerializableExtra("share_method") as ShareMethod
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupShare()
    }

    override fun onStop() {
        super.onStop()
        finishAndCleanUp()
    }

    override fun onDestroy() {
        super.onDestroy()
        executor.shutdown()
    }

    private fun setupShare() {
        showProgress()
        subscribeResult()
    }

    private fun subscribeResult() {
        // just() reads shareMethod on the main thread. The send then runs on an IO thread and is
        // disposed at DESTROY.
        Observable.just(shareMethod)
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    when (it) {
                        ShareMethod.FRIEND, ShareMethod.MOMENTS -> sendToWeChat()
                    }
                }, {
                    // Errors from sendToWeChat, including a rejected sendReq, arrive off the main
                    // thread, so reporting and finishing move to the UI thread.
                    runOnUiThread {
                        val msg = getString(R.string.share_error)
                        ErrorHandler.handle(this, MyException(msg, it))
                        finishAndCleanUp()
                    }
                })
    }

    private fun sendToWeChat() {
        val req = SendMessageToWX.Req().apply {
            transaction = buildTransaction("program")
            message = buildMessage(share, shareMethod)
            scene = when (shareMethod) {
                ShareMethod.FRIEND -> SendMessageToWX.Req.WXSceneSession
                ShareMethod.MOMENTS -> SendMessageToWX.Req.WXSceneTimeline
            }
        }
        if (!App.wxApi.sendReq(req)) {
            val msg = getString(R.string.share_error)
            throw MyException(msg)
        }
        finishAndCleanUp()
    }

    private fun finishAndCleanUp() {
        runOnUiThread {
            hideProgress()
            finish()
        }
    }

    private fun buildMessage(shareable: IShareable, method: ShareMethod): WXMediaMessage {
        when (method) {
            ShareMethod.FRIEND,
            ShareMethod.MOMENTS -> {
                val message = WXMediaMessage().apply {
                    // Newlines are removed, so "A\nB" becomes "AB".
                    title = shareable.title.toString().replace("\n", "")
                    description = shareable.description
                }
                if (shareable is IWebPageShareable) {
                    val webpage = WXWebpageObject().apply { webpageUrl = shareable.url }
                    message.mediaObject = webpage
                }

                // listOfNotNull turns a null imageUrl into an empty list, so no Uri comes back.
                // get() blocks this IO thread until the download ends.
                val task = ShareImageTask().executeOnExecutor(executor, listOfNotNull(shareable.imageUrl))
                val thumbUri = if (task.get().isEmpty()) Uri.EMPTY else task.get().first()
                var bm: Bitmap? = null
                if (thumbUri != Uri.EMPTY) {
                    val result = App.instance.contentResolver.openFileDescriptor(thumbUri, "r")
                    // decodeFileDescriptor returns null for undecodable data, which also leads to
                    // the icon fallback below.
                    bm = result.use { BitmapFactory.decodeFileDescriptor(it.fileDescriptor) }
                }
                // Falls back to the bundled icon when no image could be loaded
                message.thumbData = BitmapUtils.compressRotatedBytes(
                        bm ?: BitmapFactory.decodeResource(App.instance.resources, shareable.iconResId),
                        thumbSize, thumbMaxBytes)
                return message
            }
        }
        throw IllegalArgumentException("unknown method")
    }

    /**
     * Gives "program-" plus the current epoch milliseconds.
     */
    private fun buildTransaction(type: String) = "$type-${System.currentTimeMillis()}"

    override val actions = arrayOf("com.norvano.calnovel.action.SHARE")
    override fun onBroadcast(context: Context, intent: Intent) {
        super.onBroadcast(context, intent)
        when (intent.action) {
            "com.norvano.calnovel.action.SHARE" -> {
                SendMessageToWX.Resp().fromBundle(intent.extras)
                finishAndCleanUp()
            }
        }
    }

    class ShareImageTask : AsyncTask<List<String>, Void, ArrayList<Uri>>() {

        /**
         * Only the first list is read. URLs download in order and failed ones are dropped, so the
         * result may be shorter than the input.
         */
        override fun doInBackground(vararg params: List<String>): ArrayList<Uri> {
            val resultList = ArrayList<Uri>()
            if (params.isEmpty()) return resultList
            params.firstOrNull()?.forEach {
                val uri = downloadToUri(it)
                if (uri != Uri.EMPTY) resultList.add(uri)
            }
            return resultList
        }

        private fun downloadToUri(url: String): Uri {
            // Returns Uri.EMPTY when the output stream cannot be opened or an IOException occurs.
            // Other exceptions propagate.
            try {
                val localUri = FileUtils.createTempImageUri("jpg", "share")
                App.instance.contentResolver.openOutputStream(localUri)?.use { output: OutputStream ->
                    URL(url).openStream().buffered(1024).use {
                        it.copyTo(output)
                    }
                } ?: return Uri.EMPTY
                return localUri
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return Uri.EMPTY
        }

    }


}
