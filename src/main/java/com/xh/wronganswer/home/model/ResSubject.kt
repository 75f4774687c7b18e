/*
 * A subject list response in which each entry pairs a subject id with its name.
 */
package com.xh.wronganswer.home.model

import com.xh.common.base.BaseResBean

class ResSubject : BaseResBean() {

    var data: List<Data>? = null

    data class Data(
            var subjectId: Int,
            var subjectName: String
    )
}
