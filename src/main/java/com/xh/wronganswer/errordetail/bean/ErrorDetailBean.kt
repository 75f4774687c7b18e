/*
 * Carries one error entry, with its answer-room, task and topic ids plus the user and image URL.
 * It is made Parcelable by writing the six fields in declaration order and reading them back in
 * the same order.
 */
package com.xh.wronganswer.errordetail.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 错误内容
 */
data class ErrorDetailBean(
    var answerRoomId: Long = 0L,  //答疑间Id
    var taskId: Long = 0L,  //作业Id
    var topicId: Long = 0L,  //题目Id

    val userId: Int,//用户id
    val userName: String,//用户姓名
    val imageUrl: String //图片地址
) : Parcelable {
    /**
     * Reads must follow writeToParcel's order exactly. Both strings are asserted non-null, so a
     * parcel holding a null string throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(answerRoomId)
        parcel.writeLong(taskId)
        parcel.writeLong(topicId)
        parcel.writeInt(userId)
        parcel.writeString(userName)
        parcel.writeString(imageUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ErrorDetailBean> {
        override fun createFromParcel(parcel: Parcel): ErrorDetailBean {
            return ErrorDetailBean(parcel)
        }

        override fun newArray(size: Int): Array<ErrorDetailBean?> {
            return arrayOfNulls(size)
        }
    }

}
