/*
 * Holds an int grade, a nullable name and avatar, and a nullable list of TeacherAbility.
 */
package com.xh.wronganswer.base

data class Data(
    val grade: Int,
    val name: String?,
    val avatar: String?,
    val teacherAbilities: List<TeacherAbility>?
)
