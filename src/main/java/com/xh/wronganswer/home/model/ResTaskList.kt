/*
 * A response carrying a task list; data stays null when none is sent.
 */
package com.xh.wronganswer.home.model

import com.xh.common.base.BaseResBean

class ResTaskList : BaseResBean() {
    var data: MutableList<TaskInfo>? = null
}
