/*
 * Lets the user assign tags to a batch of topics, or pass selected topics to vm.dahui, for one
 * room and task received through the intent. selectList runs parallel to list: the SelectItem at
 * index i holds the check state and chosen tag of topic i, so both lists must always be shrunk
 * together. Tag buttons and the clear button write into the checked items; save sends every tagged
 * topic to HomeModel.tagTopic and, on success, removeTags drops those topics. The stateChange
 * observer removes topics after a successful dahui call the same way, and either path finishes the
 * activity once no topic is left.
 */
package com.xh.wronganswer.home

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.itemdecoration.GridSpaceItemDecoration
import com.xh.common.util.ToastUtils
import com.xh.wronganswer.base.FrameActivity
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.errordetail.ui.ReturnRemindDialogFragment
import com.xh.wronganswer.home.model.ResRooms
import com.xh.wronganswer.home.model.ResTags
import com.xh.wronganswer.home.model.ResTopic
import com.xh.wronganswer.home.model.SelectItem
import com.xh.wronganswer.utils.glide.SmartGlideUtil
import com.xh.wronganswermodule.R
import com.xh.xhcore.common.util.DensityUtil
import com.xh.xhcore.common.util.XHSPUtil

/**
 * 给题目分类
 */
class ClassifyActivity : FrameActivity() {
    var curTaskId: Long = 0
    lateinit var info: ResRooms.Data
    lateinit var list: ArrayList<ResTopic.TopicInfo>
    lateinit var tags: ArrayList<ResTags.Data>

    lateinit var vm: ClassifyViewModel
    override fun getLayoutResId() = R.layout.activity_classify

    override fun initView() {
        super.initView()

        vm = ViewModelProvider(this, defaultViewModelProviderFactory).get(ClassifyViewModel::class.java)

        // Read as an Int extra and widened to Long; a missing extra gives 0.
        curTaskId = intent.getIntExtra("taskId", 0).toLong()
        // The !! makes a missing info, list or tags extra throw here rather than fail later.
        info = intent.getParcelableExtra("info")!!
        list = intent.getParcelableArrayListExtra("list")!!
        tags = intent.getParcelableArrayListExtra("tags")!!
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvNumber).setText("未分类${list.size}题")
        // Builds one untagged, unchecked SelectItem per topic, which sets up the index pairing
        // between selectList and list.
        for (info in list) {
            selectList.add(SelectItem("", "", false))
        }
        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            save()
        }
        findViewById<ImageView>(R.id.tvDeCategory).setOnClickListener {
            tag("")
        }
        findViewById<TextView>(R.id.tvDahui).setOnClickListener {
            // Collects the ids of checked topics by index; with none checked the click stops at a
            // toast and no request is made.
            var topicIds = ArrayList<Long>()
            selectList.forEachIndexed { index, selectItem ->
                if (selectItem.selected) {
                    topicIds.add(list[index].id)
                }
            }
            if (topicIds.isEmpty()) {
                ToastUtils.showShort("请选择")
                return@setOnClickListener
            }
            // Once the dialog's check box has stored no_more_reminders, later clicks skip the
            // dialog and call vm.dahui at once.
            if (XHSPUtil.getBoolean("no_more_reminders")) {
                vm.dahui(info.qaRoomId, curTaskId, topicIds)
            } else {
                ReturnRemindDialogFragment().also {
                    it.confirmReturn = { check ->
                        if (check) {
                            XHSPUtil.put("no_more_reminders", true)
                        }
                        vm.dahui(info.qaRoomId, curTaskId, topicIds)
                    }
                }.show(supportFragmentManager, "")
            }
        }
        // Keeps up to 10 recycled holders for view type 0, the only type this adapter's single
        // layout produces.
        findViewById<RecyclerView>(R.id.recyclerView).recycledViewPool.setMaxRecycledViews(0, 10)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            GridLayoutManager(this, 2)
        // 防止Item重用时出现因为一些闪烁的问题
        (findViewById<RecyclerView>(R.id.recyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            GridSpaceItemDecoration(
                2,
                DensityUtil.dp2px(16f),
                false
            )
        )
        adapter = ClassifyAdapter()
        adapter.setNewInstance(list)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The fragment gets the tapped position; on dismiss the screen is refreshed only when it
        // reports hasChange.
        adapter.setOnItemClickListener { _, _, position ->
            ClassifyFragment(position).apply {
                onDismiss = {
                    if (hasChange) {
                        // The activity's adapter and views: inside apply, a bare adapter or
                        // findViewById is the fragment's.
                        this@ClassifyActivity.adapter.notifyDataSetChanged()
                        this@ClassifyActivity.findViewById<TextView>(R.id.tvNumber).text = "未分类${list.size}题"
                        updateSaveBtn(this@ClassifyActivity.findViewById<TextView>(R.id.tvSave))
                    }
                }
            }
                .show(supportFragmentManager, "")
        }
        tags.forEachIndexed { index, data ->
            addCategory(findViewById<LinearLayout>(R.id.llTags), index, data)
        }
        vm.stateChange.observe(this) {
            it.apply {
                // Acts only when the state reports both a dahui request and its success; other
                // state changes are ignored here.
                if (doDahui && dahuiSuccess) {
                    var topicIds = ArrayList<Long>()
                    selectList.iterator().apply {
                        // x counts every element, removed or not, so list[x] still addresses the
                        // original index because list is not touched until the loop ends.
                        var x = 0
                        while (hasNext()) {
                            if (next().selected) {
                                topicIds.add(list[x].id)
                                remove()
                            }
                            x++
                        }
                    }
                    // Removes by id after the loop, keeping list aligned with the already shrunk
                    // selectList.
                    list.removeIf {
                        topicIds.contains(it.id)
                    }
                    adapter.notifyDataSetChanged()
                    findViewById<TextView>(R.id.tvNumber).text = "未分类${list.size}题"
                    updateSaveBtn(findViewById<TextView>(R.id.tvSave))
                    // Marks the result OK so the caller knows topics changed, even if the activity
                    // stays open.
                    setResult(RESULT_OK)
                    if (list.isEmpty()) {
                        finish()
                    }
                }
            }
        }
        updateSaveBtn(findViewById<TextView>(R.id.tvSave))


    }

    /**
     * The optional callback is invoked with 0 only after a successful save and after tagged topics
     * have been removed.
     */
    fun save(function: ((Any) -> Unit)? = null) {
        val sb = StringBuilder()
        selectList.forEachIndexed { index, selectItem ->
            if (selectItem.name.isNotEmpty()) {
                // Each tagged topic adds ";topicId:tagId"; for topics 11 and 12 with tag ids 5 and
                // 7 this gives ";11:5;12:7".
                sb.apply {
                    append(";")
                    append(list[index].id)
                    append(":")
                    append(selectItem.id)
                }
            }
        }
        // Nothing tagged means no request and no callback.
        if (sb.isEmpty()) {
            return
        }
        HomeModel.tagTopic(
            info.qaRoomId, curTaskId, sb.substring(1), {
                setResult(RESULT_OK)
                ToastUtils.showShort("保存成功")
                removeTags()
                function?.invoke(0)
                if (list.isEmpty()) {
                    ToastUtils.showShort("全部分类完成")
                    finish()
                }
            }, {
                // On failure nothing is removed and the tags stay in place for another try.
                ToastUtils.showShort(it.msg)
            })
    }

    /**
     * Drops every topic whose SelectItem has a non-empty name, using the same index-then-id
     * removal as the dahui observer, then refreshes the count and save button.
     */
    fun removeTags() {
        val topicIds = ArrayList<Long>()
        selectList.iterator().apply {
            var x = 0
            while (hasNext()) {
                if (next().name.length > 0) {
                    topicIds.add(list[x].id)
                    remove()
                }
                x++
            }
        }
        list.removeIf {
            topicIds.contains(it.id)
        }
        adapter.notifyDataSetChanged()
        updateSaveBtn(findViewById<TextView>(R.id.tvSave))
        findViewById<TextView>(R.id.tvNumber).text = "未分类${list.size}题"
    }

    /**
     * tag is a tag index as a string, or empty to clear; only checked items change, and each is
     * unchecked afterwards.
     */
    fun tag(tag: String) {
        val positions = arrayListOf<Int>()
        selectList.forEachIndexed { index, selectItem ->
            if (selectItem.selected) {
                selectItem.name = tag
                if (tag.isNotEmpty()) {
                    // Looks up the tag id by index, so "2" stores tags[2].id; clearing leaves the
                    // old id, which save ignores because the name is empty.
                    selectItem.id = tags[selectItem.name.toInt()].id.toString()
                }
                selectItem.selected = false
                positions.add(index)
            }
        }
        updateSaveBtn(findViewById<TextView>(R.id.tvSave))
        // Only the changed rows are rebound instead of the whole grid.
        positions.forEach {
            adapter.notifyItemChanged(it)
        }
    }

    /**
     * The button for tag index calls tag with that index as a string, and its background is picked
     * by index through HomeModel.getCategoryBgId.
     */
    fun addCategory(llTags: LinearLayout, index: Int, info: ResTags.Data): TextView {
        val tv = LayoutInflater.from(this).inflate(R.layout.item_category, llTags, false)
        val tvCategory = tv.findViewById<TextView>(R.id.tvCategory).apply {
            text = info.name
            setOnClickListener {
                tag(index.toString())
            }
            setBackgroundResource(HomeModel.getCategoryBgId(index))
        }
        llTags.addView(tv)
        return tvCategory
    }


    /**
     * Must hold exactly one entry per element of list, in the same order; convert reads it by
     * adapter position.
     */
    val selectList = mutableListOf<SelectItem>()
    private lateinit var adapter: ClassifyAdapter
    inner class ClassifyAdapter :
        BaseQuickAdapter<ResTopic.TopicInfo, BaseViewHolder>(R.layout.item_classify_list) {
        override fun convert(holder: BaseViewHolder, item: ResTopic.TopicInfo) {
            // Relies on the adapter's data being list itself, so the position is also the
            // selectList index.
            val selectItem = selectList[holder.absoluteAdapterPosition]
            val ivState = holder.getView<ImageView>(R.id.ivState)
            val ivPic = holder.getView<ImageView>(R.id.ivPic)
            val tvStuName = holder.getView<TextView>(R.id.tvStuName)
            // 仅在视图的标签不匹配时更新
            if (item.topicUrl != ivPic.tag) {
                ivPic.setTag(null)
                SmartGlideUtil.loadImage(
                    item.topicUrl ?: "",
                    ivPic,
                    ImageView.ScaleType.CENTER_CROP
                )
                // The tag records the last requested URL so rebinding the same topic on
                // notifyItemChanged does not load the image again.
                ivPic.tag = item.topicUrl
            }
            tvStuName.text =
                if (UserBasicsBean.mUserId != null && item.userId == UserBasicsBean.mUserId!!.toInt()) {
                    "我的"
                } else {
                    item.userName
                }
            ivState.setImageResource(vm.getStateResId(selectItem))
            // Toggles the check state and rebinds only this row so the state icon from
            // vm.getStateResId follows it.
            ivState.setOnClickListener {
                selectItem.selected = !selectItem.selected
                updateSaveBtn(findViewById<TextView>(R.id.tvSave))
                notifyItemChanged(holder.absoluteAdapterPosition)
            }
        }

    }

    /**
     * Counts tagged topics, not checked ones; with 3 tagged the button reads "保存 3" and is
     * enabled, with 0 it is disabled.
     */
    fun updateSaveBtn(tvSave: TextView) {
        var select = 0
        selectList.forEachIndexed { _, selectItem ->
            if (selectItem.name.isNotEmpty()) select++
        }
        tvSave.isEnabled = select > 0
        tvSave.text = "保存 $select"
    }

    companion object {
        /**
         * These strings equal the names that tag stores for the first four tag indexes.
         */
        val CATEGORY1 = "0"
        val CATEGORY2 = "1"
        val CATEGORY3 = "2"
        val CATEGORY4 = "3"
    }

}
