/*
 * Response bean for task creation that carries classroom, target-type and task ids.
 */
package com.xh.wronganswer.home.model

import com.xh.common.base.BaseResBean

/**
 *  @Description	创建作业接口回更bean
 */
class ResCreateTask : BaseResBean() {
    /**
     * Stays null unless assigned.
     */
    var data: Data? = null

    data class Data(
            var classroomId: String,
            var targetType: Int,
            var taskId: Int
    )
}
