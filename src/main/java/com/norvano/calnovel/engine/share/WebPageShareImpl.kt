/*
 * Holds a web page share that is written to a Parcel field by field and rebuilt by
 * WebPageShareCreator, which Android finds through the static CREATOR field.
 */
package com.norvano.calnovel.engine.share

import android.os.Parcel
import android.os.Parcelable

data class WebPageShareImpl(override val url: String, override val title: String, override val description: String, private val image: String) : IWebPageShareable {

    companion object {
        @JvmField val CREATOR = WebPageShareCreator()
    }

    class WebPageShareCreator: Parcelable.Creator<WebPageShareImpl> {
        /**
         * Reads in the same order writeToParcel writes: url, title, description, image; changing
         * one order without the other swaps fields.
         */
        override fun createFromParcel(p: Parcel) = WebPageShareImpl(p.readString(), p.readString(), p.readString(), p.readString())
        override fun newArray(size: Int): Array<WebPageShareImpl?> {
            return arrayOfNulls(size)
        }
    }

    override val imageUrl: String
        get() = image

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(url)
        writeString(title)
        writeString(description)
        writeString(image)
    }

    override fun describeContents() = 0
}
