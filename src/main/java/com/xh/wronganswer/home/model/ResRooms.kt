/*
 * Parses a room list response and lets each room travel between Android components as a
 * Parcelable. Each Data is flattened by writeToParcel and rebuilt by CREATOR, which must read the
 * same types in the same order; a missing or swapped call shifts every later field.
 */
package com.xh.wronganswer.home.model

import android.os.Parcel
import android.os.Parcelable
import com.xh.common.base.BaseResBean

/**
 *  @Description	答疑室列表（我的答疑室、历史答疑室）
 */
class ResRooms : BaseResBean() {
    /**
     * Stays null unless the response fills it.
     */
    var data: List<Data>? = null

    /**
     * historyStatus: 2 dismissed, otherwise left (history rooms only).
     */
    data class Data(
            var qaRoomId: Long,
            var name: String?,
            var description: String?,
            var subjectId: Long,
            var subjectName: String?,
            var stageId: Int,
            var stageName: String?,
            var termId: Int,
            var termName: String?,
            var bookVersion: Int,
            var bookVersionName: String?,
            var teacherId: Long,
            var teacherName: String?,
            var teacherNum: Int,
            var existingCapacity: Int,
            var stuCapacity: Int,
            var historyStatus: Int
    ) : Parcelable {

        /**
         * Fields are written in constructor order and read back in the same order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Order and type are the parcel's format: qaRoomId, subjectId and teacherId are longs,
            // the other ids and counts are ints, and names are nullable strings. Adding a field
            // means adding it at the same position in createFromParcel.
            parcel.writeLong(qaRoomId)
            parcel.writeString(name)
            parcel.writeString(description)
            parcel.writeLong(subjectId)
            parcel.writeString(subjectName)
            parcel.writeInt(stageId)
            parcel.writeString(stageName)
            parcel.writeInt(termId)
            parcel.writeString(termName)
            parcel.writeInt(bookVersion)
            parcel.writeString(bookVersionName)
            parcel.writeLong(teacherId)
            parcel.writeString(teacherName)
            parcel.writeInt(teacherNum)
            parcel.writeInt(existingCapacity)
            parcel.writeInt(stuCapacity)
            parcel.writeInt(historyStatus)
        }

        /**
         * 0 means no file descriptors are written.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data> {
                override fun createFromParcel(parcel: Parcel): Data {
                    // Arguments follow the constructor, so each read lands on the field written at
                    // the same position; null strings come back as null.
                    return Data(
                            parcel.readLong(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readLong(),
                            parcel.readString(),
                            parcel.readInt(),
                            parcel.readString(),
                            parcel.readInt(),
                            parcel.readString(),
                            parcel.readInt(),
                            parcel.readString(),
                            parcel.readLong(),
                            parcel.readString(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt()
                    )
                }

                // Used when an array of rooms is unparcelled; every slot starts null.
                override fun newArray(size: Int): Array<Data?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
