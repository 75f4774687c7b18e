/*
 * Parses a task's topic list: tagged categories, untagged topics and the filter counts. TopicInfo
 * is Parcelable and writes its unread messages through UnReadMsg's own parcel code, so the nested
 * list survives the trip.
 */
package com.xh.wronganswer.home.model

import android.os.Parcel
import android.os.Parcelable
import com.xh.common.base.BaseResBean

/**
 *  @Description	作业的题目列表：标签（分类）与未分类的题目
 */
class ResTopic : BaseResBean() {
    /**
     * Because it is lateinit, reading it before deserialization sets it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var data: Data

    /**
     * stuTopicNumRes: the room's students with their number of topics in the task; typeTopicNumRes:
     * the topic types (0 all) with theirs. Both choose the room screen's filters.
     */
    class Data(
            var taskTagRes: ArrayList<ResTags.Data>?,
            var noTagTopicInfoRes: ArrayList<TopicInfo>?,
            var stuTopicNumRes: List<TopicNum>? = null,
            var typeTopicNumRes: List<TopicNum>? = null
    )

    class TopicInfo(
            var id: Long,
            var qaRoomId: Long,
            var topicUrl: String?,
            var userId: Int,
            var userName: String,
            var unreadMessageRes: MutableList<UnReadMsg>?
    ) : Parcelable {

        /**
         * A 0/1 flag before the message list keeps null and empty apart.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(id)
            parcel.writeLong(qaRoomId)
            parcel.writeString(topicUrl)
            parcel.writeInt(userId)
            parcel.writeString(userName)
            // For example, two messages of types 6 and 7 are written as 1, 2, 6, 7, and a null
            // list is written as a single 0.
            if (unreadMessageRes == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                // The count comes first, so the reader knows how many messages follow.
                parcel.writeInt(unreadMessageRes!!.size)
                for (msg in unreadMessageRes!!) {
                    msg.writeToParcel(parcel, flags)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<TopicInfo> = object : Parcelable.Creator<TopicInfo> {
                // Reads in write order; userName is written from a non-null String, so !! holds
                // for parcels made here.
                override fun createFromParcel(parcel: Parcel): TopicInfo {
                    return TopicInfo(
                            parcel.readLong(),
                            parcel.readLong(),
                            parcel.readString(),
                            parcel.readInt(),
                            parcel.readString()!!,
                            when (parcel.readInt()) {
                                // Flag 0 restores null. Any other flag reads the count and then
                                // builds that many messages in order, so an empty list comes back
                                // empty, not null.
                                0 -> null
                                else -> MutableList(parcel.readInt()) { UnReadMsg.CREATOR.createFromParcel(parcel) }
                            }
                    )
                }

                override fun newArray(size: Int): Array<TopicInfo?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
