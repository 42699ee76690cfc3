/*
 * Handles a tap on one share target. It dismisses the panel, then starts ShareActivity with the
 * fragment's shareable and the target's ShareMethod as extras.
 */
package com.norvano.calnovel.ui.share

import android.app.Dialog
import android.content.Intent
import android.view.View

internal class ShareItemClickListener(private val item: ShareDialogFragment.ShareItem,
                                      private val fragment: ShareDialogFragment,
                                      private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.dismiss()
        val intent = Intent(fragment.context, ShareActivity::class.java)
        // ShareActivity must read these exact extra keys, "share" and "share_method".
        intent.putExtra("share", fragment.share)
        intent.putExtra("share_method", item.method)
        fragment.context?.startActivity(intent)
    }
}
