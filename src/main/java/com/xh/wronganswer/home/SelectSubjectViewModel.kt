/*
 * Builds a four-level cascading picker, subject to stage to grade to book, and publishes it
 * through one shared, mutable SelectSubjectState. Each load chains HomeModel.getStage, then
 * getGrade, then getBooks, where each callback starts the next request, so a level is fetched only
 * after its parent level arrives. getFirstInfo sets the default selection, and getAllInfo rebuilds
 * the lists from the user's current choice and restores their selected flags. The default subject
 * is taken from state.subjectList, and in the shown code only initState fills that list, so
 * initState should run before getFirstInfo. Every outcome posts the same state object with
 * refreshAll set.
 */
package com.xh.wronganswer.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.xh.wronganswer.home.model.SelectItem
import com.xh.wronganswer.home.model.SubjectInfo

class SelectSubjectViewModel : ViewModel() {
    /**
     * getFirstInfo reads this to choose between picking the first item of each level and picking
     * every item. getAllInfo reads it to decide whether a "全部" entry is added.
     */
    var isSingleChoice = false//判断单选还是多选
    /**
     * When true, getFirstInfo queries grades and books for every stage and grade instead of only
     * the first one, and selects all of them. addAllItem does nothing unless this is true.
     */
    internal var needAll = false // 当选择为全选的时候 下一层级也必须返回所有

    /**
     * postValue can be called from any thread. If several values are posted before the main thread
     * handles them, observers receive only the last one.
     */
    internal val _dataChange = MutableLiveData<SelectSubjectState>()
    val dataChange: LiveData<SelectSubjectState>
        get() = _dataChange

    /**
     * One instance is reused for every load. Observers get this same reference each time, so a
     * later load overwrites lists and flags that an observer may still be reading.
     */
    internal val state = SelectSubjectState()

    var isFirst = true

    //有初始数据 直接获取对应的 stage grade book
    fun initState(allInfo: SubjectInfo) {
        // The lists are stored as given, not copied. Clearing the subject flags leaves
        // getFirstInfo free to mark only the first subject as selected.
        state.subjectList = allInfo.subjectList
        state.subjectList.forEach { it.selected = false }
        state.stageList = allInfo.stageList
        state.gradeList = allInfo.gradeList
        state.bookList = allInfo.bookList
    }

    /**
     * Failure of getStage or getBooks posts getAllSuccess = false. The lists already assigned to
     * state by that point keep their new values.
     */
    fun getFirstInfo(subjectList: List<SelectItem>) {
        HomeModel.getStage(
            subjectList,
            { grade ->
                val stageList = mutableListOf<SelectItem>()
                // A null data field gives an empty stage list. Each stage's id is its gradeType as
                // text, and its name comes from getStageName.
                grade.data?.forEach { stageItem ->
                    stageList.add(
                        SelectItem(
                            stageItem.gradeType.toString(),
                            getStageName(stageItem.gradeType)
                        )
                    )
                }
                state.stageList = stageList
                // For example, stages [1, 2, 3] without needAll query grades for [1] only, so the
                // grade and book levels reflect only the first stage.
                HomeModel.getGrade(
                    //非全选时只查询第一项
                    if (stageList.isNotEmpty() && !needAll) stageList.subList(
                        0,
                        1
                    ) else stageList,
                    { newGradeList ->
                        val gradeList: MutableList<SelectItem> = newGradeList
                        // The list from HomeModel is kept directly. addAllItem may later insert
                        // into it in place, so it has to stay mutable.
                        state.gradeList = gradeList

                        // Books are looked up with the subject list passed in, not with
                        // state.subjectList.
                        HomeModel.getBooks(
                            subjectList,
                            //非全选时只查询第一项
                            if (gradeList.isNotEmpty() && !needAll) gradeList.subList(
                                0,
                                1
                            ) else gradeList,
                            { bookData ->
                                val bookList = mutableListOf<SelectItem>()
                                bookData.forEach {
                                    // Books with an empty name are dropped. The id is
                                    // textBookVersion as text.
                                    if (it.bookName.isNotEmpty())
                                        bookList.add(
                                            SelectItem(
                                                it.textBookVersion.toString(),
                                                it.bookName
                                            )
                                        )
                                }
                                state.bookList = bookList

                                //初始化时默认选中第一个科目
                                val info = SubjectInfo()
                                // In single choice, each level contributes its first item if it
                                // has one. An empty level leaves its list in info empty rather
                                // than failing.
                                if (isSingleChoice) {
                                    //单选初始由于某些级可能未获得数据 有的时候无法选中 没选中则不添加
                                    info.subjectList = mutableListOf()
                                    state.subjectList.firstOrNull()?.let {
                                        it.selected = true
                                        info.subjectList.add(it)
                                    }
                                    info.stageList = mutableListOf()
                                    state.stageList.firstOrNull()?.let {
                                        it.selected = true
                                        info.stageList.add(it)
                                    }
                                    info.gradeList = mutableListOf()
                                    state.gradeList.firstOrNull()?.let {
                                        it.selected = true
                                        info.gradeList.add(it)
                                    }
                                    info.bookList = mutableListOf()
                                    state.bookList.firstOrNull()?.let {
                                        it.selected = true
                                        info.bookList.add(it)
                                    }
                                } else {
                                    info.subjectList = mutableListOf()
                                    state.subjectList.firstOrNull()?.let {
                                        it.selected = true
                                        info.subjectList.add(it)
                                    }
                                    //非单选全选的时候 子级列表全部选中添加进去
                                    if (needAll) {
                                        // Items are copied into info before addAllItem runs, so
                                        // info never holds the "全部" entry but state does. For
                                        // example, stages [小学, 初中] give info.stageList of 2 items
                                        // and state.stageList [全部, 小学, 初中].
                                        info.stageList = mutableListOf()
                                        if (state.stageList.isNotEmpty()) {
                                            state.stageList.forEach { stageItem ->
                                                stageItem.selected = true
                                                info.stageList.add(stageItem)
                                            }
                                            //添加选中的全部选项
                                            addAllItem(state.stageList)
                                        }
                                        info.gradeList = mutableListOf()
                                        if (state.gradeList.isNotEmpty()) {
                                            state.gradeList.forEach { gradeItem ->
                                                gradeItem.selected = true
                                                info.gradeList.add(gradeItem)
                                            }
                                            //添加选中的全部选项
                                            addAllItem(state.gradeList)
                                        }
                                        info.bookList = mutableListOf()
                                        if (state.bookList.isNotEmpty()) {
                                            state.bookList.forEach { bookItem ->
                                                bookItem.selected = true
                                                info.bookList.add(bookItem)
                                            }
                                            //添加选中的全部选项
                                            addAllItem(state.bookList)
                                        }
                                    } else {//非全选情况下 选中各级的第一项
                                        // This branch mirrors the single-choice defaults for
                                        // stage, grade and book.
                                        info.stageList = mutableListOf()
                                        state.stageList.firstOrNull()?.let {
                                            it.selected = true
                                            info.stageList.add(it)
                                        }
                                        info.gradeList = mutableListOf()
                                        state.gradeList.firstOrNull()?.let {
                                            it.selected = true
                                            info.gradeList.add(it)
                                        }
                                        info.bookList = mutableListOf()
                                        state.bookList.firstOrNull()?.let {
                                            it.selected = true
                                            info.bookList.add(it)
                                        }
                                    }
                                }

                                // resetState also clears refreshAll, so refreshAll must be set
                                // after it or observers would see false.
                                resetState()
                                state.refreshAll = true
                                state.getAllSuccess = true
                                state.selectInfo = info
                                _dataChange.postValue(state)
                            },
                            {
                                // selectInfo and the per-level refresh flags are left as they were
                                // on failure. Only refreshAll and getAllSuccess change.
                                state.refreshAll = true
                                state.getAllSuccess = false
                                _dataChange.postValue(state)
                            })
                    })
            },
            {
                state.refreshAll = true
                state.getAllSuccess = false
                _dataChange.postValue(state)
            })
    }

    //needAll 时在列表首部插入全部选项
    internal fun addAllItem(list: MutableList<SelectItem>, selected: Boolean = true) {
        // The entry uses id "-1". It is inserted at index 0 so it is shown first, and every real
        // item moves one place down.
        if (needAll) {
            list.add(0, SelectItem("-1", "全部", selected))
        }
    }

    //点击条目后调用 重新查询刷新所有条目
    //这里明确 全部选项会传递一个特殊值
    fun getAllInfo(select: SubjectInfo) {
        // Grades are queried with the caller's selected stages, and books with the selected
        // subjects and grades. The child levels therefore follow the current choice, not the first
        // item.
        HomeModel.getStage(
            select.subjectList,
            { grade ->
                val stageList = mutableListOf<SelectItem>()
                grade.data?.forEach { stageItem ->
                    stageList.add(
                        SelectItem(
                            stageItem.gradeType.toString(),
                            getStageName(stageItem.gradeType)
                        )
                    )
                }
                state.stageList = stageList
                HomeModel.getGrade(
                    select.stageList,
                    { newGradeList ->
                        val gradeList: MutableList<SelectItem> = newGradeList

                        state.gradeList = gradeList

                        HomeModel.getBooks(
                            select.subjectList,
                            select.gradeList,
                            { bookData ->
                                val bookList = mutableListOf<SelectItem>()
                                bookData.forEach {
                                    if (it.bookName.isNotEmpty())
                                        bookList.add(
                                            SelectItem(
                                                it.textBookVersion.toString(),
                                                it.bookName
                                            )
                                        )
                                }
                                state.bookList = bookList

                                // Flags are rebuilt from the caller's selection. An item that is
                                // not found in it becomes unselected, including newly loaded
                                // items.
                                state.subjectList.forEach { item ->
                                    item.selected = contain(select.subjectList, item)
                                }

                                //根据之前的选择 恢复各级的选中状态
                                state.stageList.forEach { item ->
                                    item.selected = contain(select.stageList, item)
                                }

                                // This runs before any "全部" entry is added to the new lists, so
                                // that entry is never matched here.
                                state.gradeList.forEach { item ->
                                    item.selected = contain(select.gradeList, item)
                                }

                                state.bookList.forEach { item ->
                                    item.selected = contain(select.bookList, item)
                                }


                                // Single choice never gets a "全部" entry. In multi-choice,
                                // addAllItem still adds one only when needAll is true.
                                if (!isSingleChoice) {
                                    //各级列表前加上全部选项 选中数量与列表数量一致时全部选项为选中
                                    if (state.gradeList.isNotEmpty()) {
                                        // The "全部" entry is marked selected only when every
                                        // entry of the freshly loaded list is selected. For
                                        // example, 3 loaded grades with 3 selected gives true, and
                                        // 3 loaded with 2 selected gives false.
                                        addAllItem(
                                            state.gradeList,
                                            state.gradeList.all { it.selected }
                                        )
                                    }
                                    // Stage, grade and book are handled the same way, but each
                                    // level's entry depends only on its own list's flags.
                                    if (state.stageList.isNotEmpty()) {
                                        addAllItem(
                                            state.stageList,
                                            state.stageList.all { it.selected }
                                        )
                                    }
                                    // An empty book list gets no "全部" entry, so the observer sees
                                    // an empty level.
                                    if (state.bookList.isNotEmpty()) {
                                        addAllItem(
                                            state.bookList,
                                            state.bookList.all { it.selected }
                                        )
                                    }
                                }

                                resetState()
                                state.refreshAll = true
                                state.getAllSuccess = true
                                // The caller's selection is stored unchanged. It may still name
                                // items that the reload no longer returned.
                                state.selectInfo = select
                                _dataChange.postValue(state)
                            },
                            {
                                state.refreshAll = true
                                state.getAllSuccess = false
                                _dataChange.postValue(state)
                            })
                    })
            },
            {
                state.refreshAll = true
                state.getAllSuccess = false
                _dataChange.postValue(state)
            })
    }

    //单项是否出现在列表中
    internal fun contain(list: List<SelectItem>, item: SelectItem): Boolean {
        // A match needs both id and name to be equal. Duplicates in the list make no difference,
        // and an empty list always gives false.
        return list.any { it.id == item.id && it.name == item.name }
    }

    //重新定义是否要刷新 部分选择器
    internal fun resetState() {
        // Only refreshAll is raised again by the shown callers. The per-level flags stay false
        // after any successful load.
        state.refreshStage = false
        state.refreshGrade = false
        state.refreshBook = false
        state.refreshAll = false
    }

    private fun getStageName(type: Int): String {
        // Any gradeType other than 1, 2 or 3 is shown as "未知" instead of failing.
        return when (type) {
            1 -> "小学"
            2 -> "初中"
            3 -> "高中"
            else -> "未知"
        }
    }
}
