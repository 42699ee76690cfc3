/*
 * Shows an update prompt as a standalone activity, so any context can raise it. launch copies the
 * Version's url, name and desc into extras. onCreate builds the dialog from them and only then
 * attaches the back-key handler, because that handler reads the lateinit dialog. Every way out of
 * the dialog finishes the activity.
 */
package com.norvano.calnovel.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import com.norvano.calnovel.R
import com.norvano.calnovel.entity.Version
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class ApkUpdateActivity : RxAppCompatActivity() {

    companion object {
        /**
         * 启动更新
         */
        fun launch(context: Context, version: Version) {
            // NEW_TASK lets a non-activity context start this. SINGLE_TOP with CLEAR_TOP hands the
            // intent to an existing instance instead of creating a second one, and clears anything
            // above it.
            val intent = Intent(context, ApkUpdateActivity::class.java).apply {
                this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                this.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                this.putExtra("url", version.url)
                this.putExtra("name", version.name)
                this.putExtra("desc", version.desc)
            }

            context.startActivity(intent)
        }
    }

    /**
     * Assigned only in showUpdateDialog; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dialog: AlertDialog
    private fun showUpdateDialog() {
        val url = intent.getStringExtra("url")
        val name = intent.getStringExtra("name")
        val desc = intent.getStringExtra("desc")
        val title = getString(R.string.update_title, name)

        dialog = AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(desc)
                .setPositiveButton(R.string.update_now) { _, _ ->
                    if (!url.isNullOrBlank()) {
                        val intent = Intent(Intent.ACTION_VIEW)
                                .apply {
                                    data = Uri.parse(url)
                                }

                        startActivity(intent)
                    }
                    finish()
                }
                .setNegativeButton(R.string.update_later) { _, _ ->
                    finish()
                }
                .show()

        // Outside taps cannot dismiss it. The back key is caught separately so that it also
        // finishes the activity instead of leaving it empty.
        dialog.setCanceledOnTouchOutside(false)
    }

    private fun setBackKeyListener() {
        // Acts on the first back key event and returns true to consume it. Other keys return false
        // and keep their default handling.
        dialog.setOnKeyListener { dialogInterface, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialogInterface.dismiss()
                finish()
                true
            } else {
                false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUpdateDialog()
        setBackKeyListener()
    }
}
