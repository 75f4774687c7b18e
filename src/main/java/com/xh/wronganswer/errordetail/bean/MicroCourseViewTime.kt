/*
 * Lets a viewing-duration record travel in an Android Parcel as three longs, written by
 * writeToParcel and read back by CREATOR in the same order.
 */
package com.xh.wronganswer.errordetail.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 错题资讯视频查看时长
 */
data class MicroCourseViewTime(
    var microCourseId: Long,
    var userId: Long,
    var viewDuration: Long
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(microCourseId)
        parcel.writeLong(userId)
        parcel.writeLong(viewDuration)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MicroCourseViewTime> {

        override fun createFromParcel(parcel: Parcel): MicroCourseViewTime {
            // Argument order must mirror writeToParcel; swapping two reads would silently mix up
            // the ids and the duration, because all three are longs.
            return MicroCourseViewTime(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<MicroCourseViewTime?> {
            return arrayOfNulls(size)
        }

    }
}
