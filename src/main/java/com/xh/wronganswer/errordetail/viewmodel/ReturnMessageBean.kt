/*
 * Carries a topic id and a message id through a Parcel so the pair can travel in Intents or
 * Bundles.
 */
package com.xh.wronganswer.errordetail.viewmodel

import android.os.Parcel
import android.os.Parcelable

class ReturnMessageBean(
        var topicId: String,
        var messageId: Long
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order, string then long, must match the read order in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(topicId)
        dest.writeLong(messageId)
    }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<ReturnMessageBean> = object : Parcelable.Creator<ReturnMessageBean> {
            override fun createFromParcel(source: Parcel): ReturnMessageBean {
                // readString is non-null here because writeToParcel always writes the non-null
                // topicId.
                return ReturnMessageBean(source.readString()!!, source.readLong())
            }

            override fun newArray(size: Int): Array<ReturnMessageBean?> {
                return arrayOfNulls(size)
            }

        }
    }
}
