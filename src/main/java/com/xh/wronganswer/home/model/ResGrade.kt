/*
 * Response bean that groups grades by gradeType, each group listing grade ids and names.
 */
package com.xh.wronganswer.home.model

import com.xh.common.base.BaseResBean

class ResGrade : BaseResBean() {


    /**
     * Stays null unless assigned.
     */
    var data: List<Data>? = null

    data class Data(
            var gradeResList: List<Grade>,
            var gradeType: Int
    ) {
        data class Grade(
                var gradeId: Int,
                var gradeName: String
        )
    }
}
