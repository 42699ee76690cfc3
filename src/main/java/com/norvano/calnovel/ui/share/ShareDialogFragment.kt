/*
 * Shows a bottom-sheet share panel for an IShareable passed in through the fragment arguments.
 * newInstance packs the shareable and title into a Bundle, and the lazy properties read them back
 * later. onCreateDialog builds a FullHeightBottomSheetDialog from dialog_share_panel and sets the
 * title. bindCancel then either dismisses the panel, when there is nothing to share, or fills in
 * the share targets and wires the cancel button. A tap on a target is handled by
 * ShareItemClickListener.
 */
package com.norvano.calnovel.ui.share

import android.app.Dialog
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.norvano.calnovel.R
import com.norvano.calnovel.engine.share.IShareable
import com.norvano.calnovel.engine.share.ShareMethod
import com.norvano.calnovel.ui.base.dialog.FullHeightBottomSheetDialog
import com.google.android.flexbox.FlexboxLayout

class ShareDialogFragment : BottomSheetDialogFragment() {
    companion object {
        /**
         * The keys "share" and "title" must match the ones the lazy properties read. A null title
         * is still stored, and title then falls back to R.string.share.
         */
        fun newInstance(title: String?, share: IShareable): ShareDialogFragment {
            val fragment = ShareDialogFragment()
            val args = Bundle()
            args.putParcelable("share", share)
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * This is null when arguments are missing or hold no "share" entry; lazy caches the first
     * read. It is public because ShareItemClickListener forwards it to ShareActivity.
     */
    val share by lazy {
        this.arguments?.getParcelable<IShareable>("share")
    }

    private val title by lazy {
        arguments?.getString("title", getString(R.string.share)) ?: getString(R.string.share)
    }

    /**
     * setContentView must run before any findViewById call, or the title, container and cancel
     * views would not exist yet.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (context == null) {
            throw IllegalStateException("Fragment $this not attach to activity")
        }

        val dialog = FullHeightBottomSheetDialog(context!!)

        dialog.setContentView(R.layout.dialog_share_panel)
        dialog.findViewById<TextView>(R.id.shareTitle).text = title

        dialog.bindCancel()

        return dialog
    }

    /**
     * With no shareable, the fragment dismisses itself during dialog creation and no items or
     * cancel handler are bound. Otherwise the items are added first and the cancel button only
     * dismisses the panel.
     */
    private fun Dialog.bindCancel() {
        val share = this@ShareDialogFragment.share
        if (share == null) {
            this@ShareDialogFragment.dismiss()
            return
        }
        populateShareItems()
        findViewById<Button>(R.id.shareCancel)
                .setOnClickListener {
                    this@ShareDialogFragment.dismiss()
                }

    }

    private fun Dialog.populateShareItems() {
        if (share == null) {
            this@ShareDialogFragment.dismiss()
            return
        }
        // Targets appear in list order: WeChat (FRIEND) then Moments (MOMENTS). A new target needs
        // only another ShareItem here.
        val items = mutableListOf<ShareItem>(
                ShareItem(R.string.share_wechat, R.mipmap.ic_share_wechat, ShareMethod.FRIEND))
        items.add(ShareItem(R.string.share_moments, R.mipmap.ic_share_moments, ShareMethod.MOMENTS))

        // Each view is inflated against the FlexboxLayout so it gets that container's layout
        // params, but attachToRoot is false. It is then added explicitly after its label, icon and
        // click listener are set.
        items.forEach { item ->
            val itemView = LayoutInflater.from(this@ShareDialogFragment.context)
                    .inflate(R.layout.item_share, findViewById<FlexboxLayout>(R.id.shareItemContainer), false)
            itemView.findViewById<TextView>(R.id.shareLabel).setText(item.labelRes)
            itemView.findViewById<ImageView>(R.id.shareIcon).setImageResource(item.iconRes)
            itemView.setOnClickListener(ShareItemClickListener(item, this@ShareDialogFragment, this))
            findViewById<FlexboxLayout>(R.id.shareItemContainer).addView(itemView)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds the resource ids for one target, plus the ShareMethod passed to ShareActivity.
     */
    internal class ShareItem(
            @StringRes val labelRes: Int,
            @DrawableRes val iconRes: Int,
            val method: ShareMethod)
}
