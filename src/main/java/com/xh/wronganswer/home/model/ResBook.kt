/*
 * Response bean holding a nullable list of book entries.
 */
package com.xh.wronganswer.home.model

import com.xh.common.base.BaseResBean

class ResBook : BaseResBean() {


    var data: List<Data>? = null
        /**
         * The setter is private, so only this class can assign the list.
         */
        private set

    data class Data(
            var bookCoverUrl: String,
            var bookId: String,
            var bookName: String,
            var gradeId: Int,

            var status: Int,
            var subjectId: Int,
            var textBookVersion: Int,
    )
}
