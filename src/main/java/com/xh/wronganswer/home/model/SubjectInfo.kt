/*
 * Collects the selected items of four lists. clear empties all four in place, so every holder of
 * the same SubjectInfo sees the reset.
 */
package com.xh.wronganswer.home.model

/**
 * The subjects, stages, terms (gradeList) and textbook versions (bookList) chosen in
 * SelectSubjectFragment.
 */
class SubjectInfo {
    var subjectList: MutableList<SelectItem> = mutableListOf()
    var stageList: MutableList<SelectItem> = mutableListOf()
    var gradeList: MutableList<SelectItem> = mutableListOf()
    var bookList: MutableList<SelectItem> = mutableListOf()

    fun clear() {
        subjectList.clear()
        stageList.clear()
        gradeList.clear()
        bookList.clear()
    }
}
