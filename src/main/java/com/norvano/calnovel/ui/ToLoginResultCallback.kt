/*
 * Receives the value returned by the page's toLogin script call and writes it to the debug log,
 * whether it is null or not.
 */
package com.norvano.calnovel.ui

import android.webkit.ValueCallback
import com.norvano.calnovel.util.Logger

internal object ToLoginResultCallback : ValueCallback<String?> {
    override fun onReceiveValue(value: String?) {
        logResult(value)
    }

    private fun logResult(value: String?) {
        Logger.debug("toLogin return: $value")
    }
}
