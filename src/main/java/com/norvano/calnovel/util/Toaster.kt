/*
 * Shows toasts but suppresses a repeat of the same message shown within DELAY_MS of the last one.
 * The last message and its time are shared state, and show is synchronized so concurrent callers
 * see them consistently.
 */
package com.norvano.calnovel.util

import android.content.Context
import android.widget.Toast

object Toaster {
    private const val DELAY_MS = 2000L
    private var lastMessage: CharSequence? = null
    private var lastShownAt: Long = 0

    @Synchronized fun show(context: Context, message: CharSequence, duration: Int): Toast? {
        // Suppose "A" is shown at t=0. Another "A" at t=1500 returns null and is not shown, while
        // "B" at t=1500 is shown at once. A skipped call does not update lastShownAt, so "A" again
        // at t=2100 shows.
        if (isWithinThrottle() && isSameMessage(message)) return null
        lastMessage = message
        lastShownAt = System.currentTimeMillis()
        val toast = Toast.makeText(context, message, duration)
        toast.show()
        return toast
    }


    private fun isSameMessage(message: CharSequence): Boolean {
        return lastMessage == message
    }

    private fun isWithinThrottle(): Boolean {
        // The bound is inclusive: exactly 2000 ms after the last show still counts as within the
        // throttle.
        return System.currentTimeMillis() - lastShownAt <= DELAY_MS
    }
}
