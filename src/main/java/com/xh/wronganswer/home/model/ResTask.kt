/*
 * A response carrying one task's details; data is null when none is sent.
 */
package com.xh.wronganswer.home.model

import com.xh.common.base.BaseResBean

class ResTask : BaseResBean() {
    val data: TaskInfo? = null
}
