/*
 * Models a push message payload. parsePushData decodes the JSON content with the shared Gson, and
 * the result is parcelled field by field. Helper methods pick the notification id, channel, group
 * and tap action, and ids come from one counter shared by every instance.
 */
package com.norvano.calnovel.entity

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.norvano.calnovel.engine.json.GsonHolder
import com.norvano.calnovel.util.notification.NoticeChannel
import com.google.gson.JsonSyntaxException
import java.util.concurrent.atomic.AtomicInteger

/**
 * Push Entity
 */
data class PushEntity(val content: String? = null, val tp: Int = 0, val url: String? = null) : Parcelable {

    object NotificationIdGenerator {
        /**
         * Starts at 0, so the first id is 1, and it restarts with the process and wraps to
         * negative past Int.MAX_VALUE.
         */
        private val atomicInt = AtomicInteger(0)

        fun getID(): Int {
            return atomicInt.incrementAndGet()
        }
    }

    fun createNotificationId(): Int {
        return NotificationIdGenerator.getID()
    }

    fun getNotificationAction(): Int {
        // Any type other than PUSH_TYPE_NONE, e.g. tp 1 (PUSH_TYPE_URL), yields ACTION_EXTRA,
        // while tp 0 yields ACTION_LAUNCH.
        if (tp != PUSH_TYPE_NONE) {
            return ACTION_EXTRA
        }
        return ACTION_LAUNCH
    }

    fun getNotificationChannel(): NoticeChannel {
        return NoticeChannel.APP_NOTICE
    }

    fun createNotificationGroupId(): Int {
        return 0
    }

    //region Parcelable

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            parcel.readString()) {
    }

    /**
     * Order must match the Parcel constructor: content, tp, url.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        parcel.writeInt(tp)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object {
        val PUSH_TYPE_NONE = 0
        val PUSH_TYPE_URL = 1

        val ACTION_LAUNCH = 0
        val ACTION_EXTRA = 1

        @JvmField
        val CREATOR = object : Parcelable.Creator<PushEntity> {
            override fun createFromParcel(parcel: Parcel): PushEntity {
                return PushEntity(parcel)
            }

            override fun newArray(size: Int): Array<PushEntity?> {
                return arrayOfNulls(size)
            }
        }

        fun parsePushData(pushMessage: CPushMessage): PushEntity? {
            try {
                // Malformed JSON is logged and yields null, so callers must handle a null result.
                return GsonHolder.gson.fromJson(pushMessage.content, PushEntity::class.java)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
            return null
        }
    }

    //endregion
}
