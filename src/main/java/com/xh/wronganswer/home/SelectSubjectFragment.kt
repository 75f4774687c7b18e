/*
 * Side dialog where the user picks subject, stage, grade and textbook version from four 4-column
 * grids, in single- or multi-choice mode. initView asks SelectSubjectViewModel either for default
 * data for the first subject or for data matching a preset SubjectInfo, then follows dataChange:
 * the first successful result builds the grids and later results swap their data. Each grid's
 * adapter writes picks straight into the matching list of selectedInfo. A pick at one level clears
 * the lower levels and asks the view model to reload. Confirm checks picks (single-choice only),
 * hands selectedInfo to onConfirm and makes later openings reuse the preset instead of the
 * default.
 */
package com.xh.wronganswer.home

import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.base.BaseDialogFragment
import com.xh.common.itemdecoration.GridSpaceItemDecoration
import com.xh.common.util.ToastUtils
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.home.model.SelectItem
import com.xh.wronganswer.home.model.SubjectInfo
import com.xh.wronganswer.utils.parentView
import com.xh.wronganswermodule.R
import com.xh.xhcore.common.util.DensityUtil

// The default gives the no-argument constructor the system needs to recreate the dialog.
class SelectSubjectFragment(val isSingleChoice: Boolean = false) : BaseDialogFragment() {

    //是否第一次点击进入，如果是第一次进入，就使用默认科目
    var isFirst = true
    /**
     * Every option the grids show; its four lists are replaced wholesale by each successful
     * dataChange result.
     */
    val allInfo = SubjectInfo()
    /**
     * The user's current picks; its lists are the same objects the adapters mutate, so they must
     * be changed in place, never reassigned, once the grids exist.
     */
    val selectedInfo = SubjectInfo()
    /**
     * Width threshold in pixels: an option name measured wider than this takes two grid columns
     * instead of one.
     */
    val itemWidth = DensityUtil.dp2px(120F)

    /**
     * Receives the live selectedInfo object on confirm, not a copy, so later picks in this dialog
     * keep changing what the caller got.
     */
    var onConfirm: ((SubjectInfo) -> Unit)? = null

    /**
     * Runs at construction, before any view exists, so the subject list is read from
     * UserBasicsBean when the dialog object is created.
     */
    init {
        initData()
        initSelect()
    }

    lateinit var vm: SelectSubjectViewModel

    override fun getRootViewLayout(): Int = R.layout.fragment_select_subject

    /**
     * Only subjects are known up front; the other three levels start empty and are filled by the
     * view model.
     */
    fun initData() {
        allInfo.subjectList = UserBasicsBean.getSubjectList()
        allInfo.gradeList = mutableListOf()
        allInfo.stageList = mutableListOf()
        allInfo.bookList = mutableListOf()
    }

    /**
     * Preset picks used by every opening after the first, and by the first one when it holds any
     * non-empty list.
     */
    private var toSelect:SubjectInfo? =null
    fun setSelectInfo(select:SubjectInfo){
        toSelect = select
    }
    /**
     * The order matters: vm must be fetched and given allInfo and the mode before a load request
     * is made, and the observer is attached right after the request.
     */
    override fun initView() {
        vm = ViewModelProvider(this, defaultViewModelProviderFactory).get(SelectSubjectViewModel::class.java)
        vm.initState(allInfo)
        vm.isSingleChoice = isSingleChoice
        vm.isFirst = isFirst

        // All three lower rows show a spinner until the first refreshAll event arrives.
        requireView().findViewById<ProgressBar>(R.id.pbStage).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.pbGrade).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.pbBook).visibility = View.VISIBLE
        if (isSingleChoice){ //单选模式
            if (isFirst){
                // First opening in single-choice mode loads the preset when it has at least one
                // non-empty list; otherwise only the first subject (subList(0, 1)) is requested.
                if (toSelect != null  && (toSelect!!.subjectList.isEmpty().not()
                            || toSelect!!.stageList.isEmpty().not()
                            || toSelect!!.gradeList.isEmpty().not()
                            || toSelect!!.bookList.isEmpty().not()))
                    vm.getAllInfo( toSelect!!)
            else vm.getFirstInfo(allInfo.subjectList.subList(0, 1))//首次进入默认
            }else{ //非第一次
                // Later openings always load toSelect, so setSelectInfo must have been called
                // before the dialog is shown again.
                vm.getAllInfo( toSelect!!)
            }
        }else{ //多选模式
            if (isFirst)vm.getFirstInfo(allInfo.subjectList.subList(0, 1))//第一次进入默认数据
            else vm.getAllInfo( toSelect!!) //多选
        }
        vm.dataChange.observe(this) {
            // Events without refreshAll are ignored entirely, including their spinner state.
            if (!it.refreshAll) return@observe

            requireView().findViewById<ProgressBar>(R.id.pbStage).visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.pbGrade).visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.pbBook).visibility = View.GONE

            // On a failed load the spinners are hidden but the grids and allInfo keep their
            // previous contents.
            if (it.getAllSuccess) {
                allInfo.subjectList = it.subjectList
                allInfo.stageList = it.stageList
                allInfo.gradeList = it.gradeList
                allInfo.bookList = it.bookList
                // A null subject adapter means the grids have never been built, so this branch
                // runs once per view; later results take the else branch and only swap data.
                if (requireView().findViewById<RecyclerView>(R.id.rvSubject).adapter == null) {
                    //同步已选数据
                    if (it.selectInfo != null) {
                        // Cleared and refilled rather than reassigned so the list objects stay the
                        // ones that initRecyclerView hands to the adapters below.
                        selectedInfo.subjectList.clear()
                        selectedInfo.subjectList.addAll(it.selectInfo!!.subjectList)
                        selectedInfo.stageList.clear()
                        selectedInfo.stageList.addAll(it.selectInfo!!.stageList)
                        selectedInfo.gradeList.clear()
                        selectedInfo.gradeList.addAll(it.selectInfo!!.gradeList)
                        selectedInfo.bookList.clear()
                        selectedInfo.bookList.addAll(it.selectInfo!!.bookList)
                    }
                    // Subject pick: every lower level is cleared and the whole chain is reloaded
                    // for the new subject.
                    initRecyclerView(
                        isSingleChoice,
                        requireView().findViewById<RecyclerView>(R.id.rvSubject),
                        allInfo.subjectList,
                        selectedInfo.subjectList
                    ) { data ->
                        //重新选择科目学习数据
                        selectedInfo.stageList.clear()
                        selectedInfo.gradeList.clear()
                        selectedInfo.bookList.clear()

                        requireView().findViewById<ProgressBar>(R.id.pbStage).visibility =
                            View.VISIBLE

                        vm.getAllInfo( selectedInfo)
                    }
                    // Stage pick keeps the subject but clears grade and book before reloading.
                    initRecyclerView(
                        isSingleChoice,
                        requireView().findViewById<RecyclerView>(R.id.rvStage),
                        allInfo.stageList,
                        selectedInfo.stageList
                    ) { data ->
                        //重选学段
                        selectedInfo.gradeList.clear()
                        selectedInfo.bookList.clear()

                        vm.getAllInfo( selectedInfo)
                    }
                    // Grade pick only clears the book pick and shows the book spinner while
                    // reloading.
                    initRecyclerView(
                        isSingleChoice,
                        requireView().findViewById<RecyclerView>(R.id.rvGrade),
                        allInfo.gradeList,
                        selectedInfo.gradeList
                    ) { data ->
                        selectedInfo.bookList.clear()

                        requireView().findViewById<ProgressBar>(R.id.pbBook).visibility =
                            View.VISIBLE

                        vm.getAllInfo(selectedInfo)
                    }
                    // Book is the last level, so a pick just redraws this grid so the rows
                    // deselected in the adapter's data lose their highlight.
                    initRecyclerView(
                        isSingleChoice,
                        requireView().findViewById<RecyclerView>(R.id.rvVersion),
                        allInfo.bookList,
                        selectedInfo.bookList
                    ) { data ->

                        requireView().findViewById<RecyclerView>(R.id.rvVersion).adapter?.notifyDataSetChanged()

                    }
                } else {
                    (requireView().findViewById<RecyclerView>(R.id.rvSubject).adapter as SelectSubjectAdapter).let { adapter ->
                        adapter.setNewInstance(it.subjectList)
                        adapter.notifyDataSetChanged()
                    }
                    (requireView().findViewById<RecyclerView>(R.id.rvStage).adapter as SelectSubjectAdapter).let { adapter ->
                        adapter.setNewInstance(it.stageList)
                        // The row holding the grid (the spinner's parent) is made invisible,
                        // keeping its space, when the reload returns no options for that level.
                        if (adapter.data.isEmpty()) requireView().findViewById<ProgressBar>(R.id.pbStage).parentView().visibility =
                            View.INVISIBLE
                        else requireView().findViewById<ProgressBar>(R.id.pbStage).parentView().visibility =
                            View.VISIBLE
                    }
                    (requireView().findViewById<RecyclerView>(R.id.rvGrade).adapter as SelectSubjectAdapter).let { adapter ->
                        adapter.setNewInstance(it.gradeList)
                        if (adapter.data.isEmpty()) requireView().findViewById<ProgressBar>(R.id.pbGrade).parentView().visibility =
                            View.INVISIBLE
                        else requireView().findViewById<ProgressBar>(R.id.pbGrade).parentView().visibility =
                            View.VISIBLE
                    }
                    (requireView().findViewById<RecyclerView>(R.id.rvVersion).adapter as SelectSubjectAdapter).let { adapter ->
                        adapter.setNewInstance(it.bookList)
                        if (adapter.data.isEmpty()) requireView().findViewById<ProgressBar>(R.id.pbBook).parentView().visibility =
                            View.INVISIBLE
                        else requireView().findViewById<ProgressBar>(R.id.pbBook).parentView().visibility =
                            View.VISIBLE
                    }
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        // Cancel discards nothing: picks already made stay in selectedInfo and isFirst is
        // unchanged.
        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            if (isSingleChoice) {
                // A level needs a pick only if it offers options; for example an empty stage list
                // from the view model lets confirm pass without a stage. Subject is not checked
                // here.
                if (allInfo.stageList.isEmpty()
                        .not() && selectedInfo.stageList.isEmpty()
                ) {
                    ToastUtils.showShort("请选择学段")
                    return@setOnClickListener
                }
                if (allInfo.gradeList.isEmpty()
                        .not() && selectedInfo.gradeList.isEmpty()
                ) {
                    ToastUtils.showShort("请选择学期")
                    return@setOnClickListener
                }
                if (allInfo.bookList.isEmpty()
                        .not() && selectedInfo.bookList.isEmpty()
                ) {
                    ToastUtils.showShort("请选择教材版本")
                    return@setOnClickListener
                }
            }
            // Multi-choice skips all checks, so an empty selection can be confirmed.
            onConfirm?.invoke(selectedInfo)
            // Set only after a successful confirm, so the next initView loads toSelect instead of
            // the default subject.
            isFirst=false
            dismiss()
        }
    }

    /**
     * Gives selectedInfo fresh lists at construction; these are the objects that later become
     * shared with the adapters.
     */
    private fun initSelect() {
        selectedInfo.subjectList = mutableListOf()
        selectedInfo.gradeList = mutableListOf()
        selectedInfo.stageList = mutableListOf()
        selectedInfo.bookList = mutableListOf()
    }

    /**
     * Called once per grid from the first successful result, so the decoration is added only once.
     */
    fun initRecyclerView(
        isSingleChoice: Boolean = true,
        rv: RecyclerView,
        list: MutableList<SelectItem>,
        selectList: MutableList<SelectItem>,
        onClick: ((SelectItem) -> Unit)? = null
    ) {
        // selectList is passed by reference: the adapter adds and removes items in it directly.
        val adapter = SelectSubjectAdapter(isSingleChoice, selectList, onClick)
        adapter.setNewInstance(list)
        rv.adapter = adapter
        // Four columns with 8dp spacing, matching the GridLayoutManager span count below.
        rv.addItemDecoration(
            GridSpaceItemDecoration(
                4,
                DensityUtil.dp2px(8F),
                true
            )
        )
        rv.isNestedScrollingEnabled =true
        val manager = GridLayoutManager(activity, 4)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Span size uses tvSubject's paint for every grid, so all four grids measure names
                // with the same text style; e.g. with 4 columns a long name fills half a row.
                return if (adapter.data.isEmpty()) 1
                else if (requireView().findViewById<TextView>(R.id.tvSubject).paint.measureText(
                        adapter.data[position].name
                    ) > itemWidth
                ) 2 else 1
            }
        }
        rv.layoutManager = manager
        adapter.notifyDataSetChanged()
    }

    override fun getDialogWidth(): Int = DensityUtil.dp2px(580F)
    override fun getDialogGravity(): Int = Gravity.LEFT
    override fun getDialogHeight(): Int = RecyclerView.LayoutParams.MATCH_PARENT

    /**
     * One instance per grid; selectedList is the matching list in selectedInfo.
     */
    inner class SelectSubjectAdapter(
        val isSingleChoice: Boolean = true,
        val selectedList: MutableList<SelectItem>,
        val onClick: ((SelectItem) -> Unit)? = null
    ) :
        BaseQuickAdapter<SelectItem, BaseViewHolder>(R.layout.wrong_answer_item_select_subject) {
        override fun convert(holder: BaseViewHolder, item: SelectItem) {
            // A list whose first item has id "-1" carries an "all" entry; the check reads data[0],
            // so it assumes a non-empty list whenever a row is bound.
            val selectAll = data[0].id == "-1"
            val isAll = item.id == "-1"
            val tvName = holder.getView<TextView>(R.id.tvName)
            tvName.text = item.name
            tvName.isSelected = item.selected
            //单选
            if (isSingleChoice) {
                // Single choice: only this row is redrawn, while every item's selected flag is
                // reset, so other rows show the change only when rebound.
                holder.itemView.setOnClickListener {
                    data.forEach { it.selected = false }
                    tvName.isSelected = true
                    item.selected = true
                    if (tvName.isSelected) {
                        selectedList.clear()
                        selectedList.add(item)
                    }
                    onClick?.invoke(item)
                }
            } else {
                //多选
                if (selectAll) {
                    holder.itemView.setOnClickListener {
                        item.selected = !item.selected
                        tvName.isSelected = item.selected
                        if (tvName.isSelected) {
                            if (isAll.not()) {
                                val isExist = selectedList.find { it.id == item.id && it.name == item.name }
                                if (isExist == null) selectedList.add(item)
                                // The "all" entry is marked once every real item is picked: with
                                // "all" plus 3 items, data.size - 1 is 3, and a third pick makes
                                // size 3, so it becomes selected.
                                data[0].selected = !(selectedList.size < data.size - 1)
                            } else {
                                // Picking "all" marks every item and fills the list with all items
                                // except the "all" entry itself.
                                selectedList.clear()
                                data.forEach {
                                    it.selected = true
                                    if (it.id != "-1") selectedList.add(it)
                                }
                            }
                        } else {
                            if (isAll.not()) {
                                val isExist = selectedList.find { it.id == item.id && it.name == item.name }
                                if (isExist != null) selectedList.remove(isExist)
                                // Removing any real item drops the count below data.size - 1, so
                                // "all" is unmarked again.
                                data[0].selected = !(selectedList.size < data.size - 1)
                            } else {
                                selectedList.clear()
                                data.forEach {
                                    it.selected = false
                                }
                            }
                        }
                        onClick?.invoke(item)
                    }
                } else {
                    // Without an "all" entry, removal matches by id only while adding checks
                    // equality through contains.
                    holder.itemView.setOnClickListener {
                        item.selected = !item.selected
                        tvName.isSelected = item.selected
                        if (tvName.isSelected.not()) {
                            val isExist = selectedList.find { it.id == item.id }
                            if (isExist != null) selectedList.remove(isExist)
                        } else if (selectedList.contains(item).not()) selectedList.add(item)
                        onClick?.invoke(item)
                    }
                }
            }
        }
    }
}
