/*
 * Defines the share contract as Parcelable so items can travel in Intents, with the icon
 * defaulting to the launcher icon.
 */
package com.norvano.calnovel.engine.share

import android.os.Parcelable
import com.norvano.calnovel.R

/**
 * 分享实体
 */
interface IShareable : Parcelable {

    val title: CharSequence

    val description: String

    val imageUrl: String?

    val iconResId: Int
        get() = R.mipmap.ic_launcher
}
