/*
 * Releases a WebView. A null argument is ignored, and a view without a ViewGroup parent skips the
 * detach step but is still stopped and destroyed.
 */
package com.norvano.calnovel.util

import android.view.ViewGroup
import android.webkit.WebView

object WebViewUtil {
    /**
     * Detaches the WebView from its parent, then stops and destroys it.
     */
    fun destroy(webView: WebView?) {
        if (webView == null) return
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.stopLoading()
        webView.removeAllViews()
        webView.destroy()
    }
}
