/*
 * Pairs a stage string with an integer subject as an immutable value.
 */
package com.xh.wronganswer.base

data class TeacherAbility(
    val stage: String,
    val subject: Int
)
