/*
 * Model of a push message's content, filled by Gson from the JSON keys "a" (type) and "b"
 * (payload). It is Parcelable and writes and reads a first, then b.
 */
package com.calnovel.channel_kit.notification.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 推送实体
 * <p>
 * 字段名即JSON键，由Gson按名称读取
 */
public class PushEntity implements Parcelable {
    /**
     * 通知类型
     * 0为系统通知
     * 1为透传消息
     */
    public int a;
    /**
     * 有效负载，一般为json格式
     */
    public String b;

    public static PushEntity fromMessage(CPushMessage cPushMessage) {
        try {
            return new Gson().fromJson(cPushMessage.getContent(), PushEntity.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // Reached only after malformed JSON, and callers treat null as meaning no entity.
        return null;
    }

    /**
     * Must read in the same order that writeToParcel writes: int a first, then string b.
     */
    protected PushEntity(Parcel in) {
        a = in.readInt();
        b = in.readString();
    }

    public static final Creator<PushEntity> CREATOR = new PushEntityCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(a);
        out.writeString(b);
    }

    public int getType() {
        // Collapses a to two types: 0 stays 0, and any other value, such as 2 or -1, becomes 1.
        return a != 0 ? 1 : 0;
    }
}
