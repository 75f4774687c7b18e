/*
 * Maps the mutable userRoleTag string to the UserRole enum and answers the role checks.
 * UserBasicsBean.initUserInfo sets the tag after login. The fixed role strings are exposed only
 * through their getters.
 */
package com.xh.wronganswer.base

class UserRoleConfig {

    companion object {
        const val TAG_STU = "stu"
        const val TAG_OWNER_TEACHER = "owner_teacher"
        const val TAG_NORMAL_TEACHER = "normal_teacher"

        /**
         * Defaults to the student tag, so isStu is true until the tag is set.
         */
        var userRoleTag: String? = TAG_STU
        /**
         * These role strings are separate from the TAG_ values and play no part in getUserRole.
         */
        private val ROLE_STU = "student"
        private val ROLE_TEA = "teacher"


        private fun getUserRole(): UserRole {
            // Any tag outside the three constants, null included, falls back to the owner teacher
            // role, so isOwnerTeacher returns true for it.
            var userRole = UserRole.ROLE_OWNER_TEACHER
            if (userRoleTag == TAG_STU) {
                userRole = UserRole.ROLE_STU
            } else if (userRoleTag == TAG_OWNER_TEACHER) {
                userRole = UserRole.ROLE_OWNER_TEACHER
            } else if (userRoleTag == TAG_NORMAL_TEACHER) {
                userRole = UserRole.ROLE_NORMAL_TEACHER
            }
            return userRole
        }

        fun isNormalTeacher(): Boolean {
            return getUserRole() == UserRole.ROLE_NORMAL_TEACHER
        }

        fun isOwnerTeacher(): Boolean {
            return getUserRole() == UserRole.ROLE_OWNER_TEACHER
        }

        fun isStu(): Boolean {
            return getUserRole() == UserRole.ROLE_STU
        }

        fun getROLE_STU(): String {
            return ROLE_STU
        }

        fun getROLE_TEA(): String {
            return ROLE_TEA
        }

    }

    enum class UserRole {
        ROLE_STU,
        ROLE_OWNER_TEACHER,
        ROLE_NORMAL_TEACHER
    }

}
