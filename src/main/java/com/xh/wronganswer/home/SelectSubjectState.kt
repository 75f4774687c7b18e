/*
 * Holds the subject, stage, grade and book choice lists and the current selection. The refresh
 * flags tell an observer which lists to redraw, and getAllSuccess marks that data arrived.
 */
package com.xh.wronganswer.home

import com.xh.wronganswer.home.model.SelectItem
import com.xh.wronganswer.home.model.SubjectInfo

class SelectSubjectState {
    //请求到数据
    var getAllSuccess: Boolean = false
    var selectInfo: SubjectInfo? = null
    var subjectList: MutableList<SelectItem> = mutableListOf()
    var stageList: MutableList<SelectItem> = mutableListOf()
    var gradeList: MutableList<SelectItem> = mutableListOf()
    var bookList: MutableList<SelectItem> = mutableListOf()

    var refreshAll = false
    var refreshStage = false
    var refreshGrade = false
    var refreshBook = false
}
