/*
 * A single-int Parcelable: writeToParcel writes type and CREATOR reads it back. This lets
 * ResTopic.TopicInfo nest these messages inside its own parcel.
 */
package com.xh.wronganswer.home.model

import android.os.Parcel
import android.os.Parcelable

/**
 * An unread message attached to a topic; type is the message type.
 */
class UnReadMsg(var type: Int) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UnReadMsg> = object : Parcelable.Creator<UnReadMsg> {
            override fun createFromParcel(parcel: Parcel): UnReadMsg {
                return UnReadMsg(parcel.readInt())
            }

            override fun newArray(size: Int): Array<UnReadMsg?> {
                return arrayOfNulls(size)
            }
        }
    }
}
