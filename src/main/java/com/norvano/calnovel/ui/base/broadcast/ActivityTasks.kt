/*
 * Defers actions on a FragmentActivity until it is resumed. ActionQueue keeps them first-in
 * first-out. resume() sets the flag and runs the backlog, pause() makes later enqueue() calls
 * wait, and enqueue() runs at once while resumed.
 */
package com.norvano.calnovel.ui.base.broadcast

import android.support.v4.app.FragmentActivity
import java.util.LinkedList

interface ActivityTasks<T : FragmentActivity> {
    fun runAfterResume(action: (T) -> Unit)

    class ActionQueue<out T : FragmentActivity>(private val activity: T) {

        private var resumed: Boolean = false

        private val pending = LinkedList<T.() -> Unit>()

        fun pause() {
            resumed = false
        }

        fun resume() {
            resumed = true
            drain()
        }

        fun enqueue(action: T.() -> Unit) {
            pending.add(action)
            drain()
        }

        // Runs every queued action while resumed
        private fun drain() {
            if (!resumed) return

            // poll() returns null once the list is empty, which ends the loop. Each action runs on
            // the caller's thread.
            do {
                val action = pending.poll()
                action?.invoke(activity)
            } while (action != null)
        }
    }

}
