/*
 * A tag (category) list response whose entries can be passed between components as Parcelables.
 */
package com.xh.wronganswer.home.model

import android.os.Parcel
import android.os.Parcelable
import com.xh.common.base.BaseResBean

class ResTags : BaseResBean() {
    /**
     * Starts empty, so callers can iterate without a null check when the response has no list.
     */
    var data: ArrayList<Data> = arrayListOf()

    /**
     * topicNum: the topics of the task in this category; unreadNum: the user's unread messages on them.
     */
    data class Data(var id: Int, var name: String, var topicNum: Int = 0, var unreadNum: Int = 0) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Written as id, name, topicNum, unreadNum; createFromParcel reads them back in that
            // order.
            parcel.writeInt(id)
            parcel.writeString(name)
            parcel.writeInt(topicNum)
            parcel.writeInt(unreadNum)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data> {
                override fun createFromParcel(parcel: Parcel): Data {
                    // name is written from a non-null String, so reading it back with !! holds for
                    // data parcelled here.
                    return Data(parcel.readInt(), parcel.readString()!!, parcel.readInt(), parcel.readInt())
                }

                override fun newArray(size: Int): Array<Data?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
