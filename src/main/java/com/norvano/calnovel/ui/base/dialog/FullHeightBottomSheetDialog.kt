/*
 * A bottom sheet dialog whose window sits at the bottom of the screen with a computed height and
 * opens fully expanded. onCreate sizes the window from getSheetHeight(), and onStart finds the
 * design library's sheet view to configure its behavior. Subclasses override those open methods to
 * change the height or the starting state.
 */
package com.norvano.calnovel.ui.base.dialog

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.annotation.StyleRes
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import com.norvano.calnovel.R
import com.norvano.calnovel.util.ScreenUtils

open class FullHeightBottomSheetDialog(context: Context, @StyleRes theme: Int = 0) :
        BottomSheetDialog(context, theme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }
            val sheetHeight = getSheetHeight()
            // Zero from getSheetHeight() selects full height instead of a zero-height window.
            val finalHeight = if (sheetHeight == 0) MATCH_PARENT else sheetHeight
            setLayout(MATCH_PARENT, finalHeight)
            setGravity(Gravity.BOTTOM)
        }
    }

    override fun onStart() {
        super.onStart()
        findViewById<View>(R.id.design_bottom_sheet)?.let {
            initBehavior(it)
        }
    }

    private fun initBehavior(view: View) {
        BottomSheetBehavior.from(view).run {
            state = getExpandedState()
            // With collapsing skipped, dragging the sheet down from expanded goes straight to
            // hidden.
            skipCollapsed = true
        }
    }

    /**
     * Screen height minus a 16:9 strip of screen width. For 1920 by 1080: 1080/16 = 67 by integer
     * division, 67*9 = 603, so 1920 - 603 = 1317.
     */
    open fun getSheetHeight() = if (context == null) 0 else ScreenUtils.screenHeight(context) - ScreenUtils.screenWidth(context) / 16 * 9

    open fun getExpandedState() = BottomSheetBehavior.STATE_EXPANDED

}
