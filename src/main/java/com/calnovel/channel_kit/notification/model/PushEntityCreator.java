/*
 * Rebuilds PushEntity objects by handing the Parcel to PushEntity's Parcel constructor, and makes
 * typed arrays for the Parcelable framework.
 */
package com.calnovel.channel_kit.notification.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PushEntity's Parcelable.Creator.
 */
public class PushEntityCreator implements Parcelable.Creator<PushEntity> {
    @Override
    public PushEntity createFromParcel(Parcel in) {
        return new PushEntity(in);
    }

    @Override
    public PushEntity[] newArray(int size) {
        return new PushEntity[size];
    }
}
