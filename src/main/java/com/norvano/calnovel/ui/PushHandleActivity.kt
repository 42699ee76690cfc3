/*
 * Reads a PushEntity from "push_data", opens WebActivity with its url when tp is PUSH_TYPE_URL,
 * and finishes itself in every case.
 */
package com.norvano.calnovel.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norvano.calnovel.entity.PushEntity

/**
 * 推送处理 activity
 *
 */
class PushHandleActivity : Activity() {

    companion object {
        /**
         * The extra key must match the one read in onCreate.
         */
        fun buildIntent(context: Context, pushData: PushEntity): Intent {
            return Intent(context, PushHandleActivity::class.java)
                    .putExtra("push_data", pushData)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pushData = intent.getParcelableExtra<PushEntity>("push_data")
        if (pushData != null) {
            // For other push types, or a missing extra, nothing is started.
            val intent = when (pushData.tp) {
                PushEntity.PUSH_TYPE_URL -> Intent(applicationContext, WebActivity::class.java)
                        .putExtra("url", pushData.url)
                else -> null
            }

            intent?.let { startActivity(it) }
        }

        // Runs whatever the extra held. In the stack that PushReceiver builds, this reveals the
        // WebActivity underneath.
        finish()
    }
}
