/*
 * Carries one viewer record across Android components by flattening it into a Parcel:
 * writeToParcel writes three strings then three longs, and CREATOR rebuilds the object by reading
 * them back in that exact order.
 */
package com.xh.wronganswer.errordetail.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 自定义序列化类
 */
data class MicroCourseViewInfo(
    var remark: String,
    var userId: String,
    var userName: String,
    var viewDuration: Long,
    var viewTimes: Long,
    var viewUserQuantity: Long
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(remark)
        parcel.writeString(userId)
        parcel.writeString(userName)
        parcel.writeLong(viewDuration)
        parcel.writeLong(viewTimes)
        parcel.writeLong(viewUserQuantity)
    }

    override fun describeContents(): Int {
        return 0;
    }

    companion object CREATOR : Parcelable.Creator<MicroCourseViewInfo> {

        override fun createFromParcel(parcel: Parcel): MicroCourseViewInfo {
            // Reads follow the write order; a null string in the parcel makes the !! throw a
            // NullPointerException, since the fields cannot hold null.
            return MicroCourseViewInfo(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<MicroCourseViewInfo?> {
            return arrayOfNulls(size)
        }

    }
}
