/*
 * Holds the room fields sent when a room is created or updated, and CreateOrUpdateRoomResBean
 * reuses it as its response payload. Every property has a default except subjectName, so each
 * caller must pass that one. As a data class, its equality covers all of these constructor
 * properties.
 */
package com.xh.wronganswer.setting.bean

data class CreateOrUpdateRoomReqBean(var bookVersion : Int = 0, var bookVersionName : String = "",
                                     var description : String? = "", //描述
                                     var name : String = "",
                                     var publicTag : Int = 0,
                                     var qaRoomId : Long? = null, // 应答室id
                                     var stuCapacity : Int = 0,
                                     var subjectId : Long = 0, // 科目id
                                     var subjectName : String,
                                     var teacherId : Long = 0, // 老师用户Id
                                     var teacherName : String? = "", // （老师名称）
                                     var teacherNum : Int = 0,
                                     var existingCapacity: Int = 0, //当前使用容量
                                     var ownerAvatar : String? = "", // 所有者头像
                                     var ownerName :String? = "", // 所有者名称
                                     var stageId : Int = 0,
                                     var stageName : String = "", // 学段
                                     var status : Int = 0,
                                     var termId : Int = 0, //学期id
                                     var termName : String = "" // 学期
) {
}
