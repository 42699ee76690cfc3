/*
 * Connects a host to local broadcasts. Registrar builds one IntentFilter from the host's action
 * lists and registers one receiver with LocalBroadcastManager, and that receiver forwards every
 * matching intent to host.onBroadcast. The lazy receiver stays the same instance, so unregister()
 * removes exactly what register() added.
 */
package com.norvano.calnovel.ui.base.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager

interface BroadcastHost {
    val actions: Array<String>
    val dynamicActions: Array<String>
    val excludedActions: Array<String>

    fun onBroadcast(context: Context, intent: Intent)

    class Registrar(private val context: Context, private val host: BroadcastHost) {
        private val receiver: HostReceiver by lazy { HostReceiver(host) }

        fun register() {
            val filter = IntentFilter()
            // excludedActions filters only dynamicActions, so an action listed in both actions and
            // excludedActions is still added by the loop below.
            host.dynamicActions.filter { !host.excludedActions.contains(it) }.forEach {
                filter.addAction(it)
            }
            host.actions.forEach {
                filter.addAction(it)
            }
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter)
        }

        fun unregister() {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
        }

        private class HostReceiver(private val host: BroadcastHost) : BroadcastReceiver() {

            override fun onReceive(context: Context, intent: Intent) {
                host.onBroadcast(context, intent)
            }
        }
    }
}
