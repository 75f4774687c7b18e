/*
 * Holds one wrong-answer question record and lets Android pass it between components as a
 * Parcelable. writeToParcel flattens every constructor field into a Parcel in a fixed order, and
 * the nested Creator rebuilds the object by reading the same order back, so the two must change
 * together. The unread-message list is written as a presence flag, then a count, then each
 * message. The hand-written equals and hashCode cover the same fields as the constructor.
 */
package com.xh.wronganswer.errordetail.bean

import android.os.Parcel
import android.os.Parcelable
import com.xh.wronganswer.home.model.UnReadMsg

// 错题库的bean类
data class QuestionDetailBean(
    var id: Long,
    var isMicroCourse: Int,// 是否有微课：0没有；1有
    var isQuestion: Int,// 是否可提问：1可提问，0不可以
    var isTypical:Int,// 是否是 典型题
    @JvmField var microCourse: String,
    var qaRoomId: Long,
    var questionId: String,
    var sourceType: Int,
    var status: Int,
    var stuPaintUrl: String?,
    var tag: Int,
    var taskId: Long,
    var teacherPaintUrl: String?,
    var topicUrl: String,
    var userId: Int,
    var userName: String,
    var roles:ArrayList<String>,
    var microCourseNum: Int,// 微课号
    var unreadMessageRes: MutableList<UnReadMsg>? = null
) : Parcelable {
    /**
     * Field order here is the wire format; createFromParcel reads positionally, so adding,
     * removing or reordering a field on one side only shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(isMicroCourse)
        parcel.writeInt(isQuestion)
        parcel.writeInt(isTypical)
        parcel.writeString(microCourse)
        parcel.writeLong(qaRoomId)
        parcel.writeString(questionId)
        parcel.writeInt(sourceType)
        parcel.writeInt(status)
        parcel.writeString(stuPaintUrl)
        parcel.writeInt(tag)
        parcel.writeLong(taskId)
        parcel.writeString(teacherPaintUrl)
        parcel.writeString(topicUrl)
        parcel.writeInt(userId)
        parcel.writeString(userName)
        parcel.writeStringList(roles)
        parcel.writeInt(microCourseNum)
        // A leading flag keeps null apart from an empty list: null writes 0, while an empty list
        // writes 1 then a count of 0 and reads back as an empty list, not null.
        if (unreadMessageRes == null){
            parcel.writeInt(0)//null
        }else{
            parcel.writeInt(1)//not null
            // The count is written before the items so the reader knows how many messages to pull
            // from the parcel.
            parcel.writeInt(unreadMessageRes!!.size)
            for (msg in unreadMessageRes!!){
                // Each message is written by its own writeToParcel, so its layout must match what
                // UnReadMsg.CREATOR reads.
                msg.writeToParcel(parcel,flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Builds a bean by reading values in exactly the order writeToParcel wrote them.
     */
    class Creator : Parcelable.Creator<QuestionDetailBean> {
        override fun createFromParcel(parcel: Parcel): QuestionDetailBean {
            // The !! reads throw NullPointerException if a null was written for microCourse,
            // questionId, topicUrl, userName or roles; only stuPaintUrl and teacherPaintUrl accept
            // null.
            return QuestionDetailBean(
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.createStringArrayList()!!,
                parcel.readInt(),
                when(parcel.readInt()){
                    // A flag of 0 restores a null list; any other value means a count and the
                    // messages follow.
                    0->null
                    else->{
                        val num=parcel.readInt()
                        val list=arrayListOf<UnReadMsg>()
                        for (index in 0 until num){
                            // Each read advances the parcel position, so the loop must run exactly
                            // num times to leave the parcel aligned.
                            list.add(UnReadMsg.CREATOR.createFromParcel(parcel))
                        }
                        list
                    }
                }
            )
        }

        /**
         * Returns an array of nulls of the requested length for the framework to fill.
         */
        override fun newArray(size: Int): Array<QuestionDetailBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QuestionDetailBean> = Creator()
    }

    /**
     * Compares every constructor field; the list and roles use list equality, so order and
     * contents matter, and a null list never equals an empty one.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is QuestionDetailBean) return false
        if (id != other.id) return false
        if (isMicroCourse != other.isMicroCourse) return false
        if (isQuestion != other.isQuestion) return false
        if (isTypical != other.isTypical) return false
        if (microCourse != other.microCourse) return false
        if (qaRoomId != other.qaRoomId) return false
        if (questionId != other.questionId) return false
        if (sourceType != other.sourceType) return false
        if (status != other.status) return false
        if (stuPaintUrl != other.stuPaintUrl) return false
        if (tag != other.tag) return false
        if (taskId != other.taskId) return false
        if (teacherPaintUrl != other.teacherPaintUrl) return false
        if (topicUrl != other.topicUrl) return false
        if (userId != other.userId) return false
        if (userName != other.userName) return false
        if (roles != other.roles) return false
        if (microCourseNum != other.microCourseNum) return false
        if (unreadMessageRes != other.unreadMessageRes) return false

        return true
    }

    /**
     * Folds each field with the multiplier 31; Int fields are added directly, other fields through
     * hashCode(), and null strings or a null list add 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + isMicroCourse
        result = 31 * result + isQuestion
        result = 31 * result + isTypical
        result = 31 * result + microCourse.hashCode()
        result = 31 * result + qaRoomId.hashCode()
        result = 31 * result + questionId.hashCode()
        result = 31 * result + sourceType
        result = 31 * result + status
        result = 31 * result + (stuPaintUrl?.hashCode() ?: 0)
        result = 31 * result + tag
        result = 31 * result + taskId.hashCode()
        result = 31 * result + (teacherPaintUrl?.hashCode() ?: 0)
        result = 31 * result + topicUrl.hashCode()
        result = 31 * result + userId
        result = 31 * result + userName.hashCode()
        result = 31 * result + roles.hashCode()
        result = 31 * result + microCourseNum
        result = 31 * result + (unreadMessageRes?.hashCode() ?: 0)
        return result
    }


}
