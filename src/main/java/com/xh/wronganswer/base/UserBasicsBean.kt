/*
 * Process-wide holder of the signed-in user, filled by initUserInfo from CPVDUserData. Until then
 * the fields keep their defaults. initUserInfo clears the cached user, reads it, saves it back,
 * and copies the fields only when both the user id and the school id are nonzero. It also sets
 * UserRoleConfig.userRoleTag, which drives the role checks there.
 */
package com.xh.wronganswer.base

import android.content.Context
import com.xh.common.log.HLog
import com.xh.wronganswer.home.model.SelectItem
import com.xuehai.provider.core.db.CPVDUserData

object UserBasicsBean {
    var mUserId: String? = "0"
    var avator: String? = ""
    var mToken: String? = null
    var mSchoolId: String? = null
    var mSchoolName: String? = null
    var mEnvironment = 1
    var grade = 11
    var userName: String? = null
    /**
     * Not assigned in this object, so reading it before another assignment throws.
     */
    lateinit var teacherAbilities: List<TeacherAbility>

    var isTeacher = false

    private val subjectList = mutableListOf<SelectItem>()

    fun getSubjectList(): MutableList<SelectItem> {
        return subjectList
    }
    /**
     * 获取当前系统的登录信息并保存到本对象中
     */
    fun initUserInfo(context: Context?): Boolean {
        CPVDUserData.clearCache("user")
        // The context must not be null, or this throws.
        val user = CPVDUserData.getUser(context!!)
        if (user == null) {
            HLog.d("initUserInfo", "user 为空!")
            return false
        }

        HLog.d("initUserInfo", user.toString())

        CPVDUserData.saveUser(context, user)
        val userId = user.userId.toInt()
        val schoolId = user.schoolId
        val userName = user.username
        val accessToken = user.accessToken
        val environment = user.environment

        when {
            // Returning false here leaves every earlier field value in place.
            userId == 0 || schoolId == 0 -> {
                HLog.d("initUserInfo", "userId: $userId schoolId:$schoolId")
                return false
            }
            else -> {
                mUserId = userId.toString()
                mSchoolId = schoolId.toString()
                mSchoolName = user.schoolName
                mToken = accessToken
                mEnvironment = environment
                this.userName = userName
                // Any roles value other than exactly "student", null included, counts as a
                // teacher.
                isTeacher = ("student" != user.roles)
                // Teachers always get the owner tag here, never TAG_NORMAL_TEACHER.
                UserRoleConfig.userRoleTag = if (isTeacher) UserRoleConfig.TAG_OWNER_TEACHER else UserRoleConfig.TAG_STU
                return true
            }
        }
    }
}
