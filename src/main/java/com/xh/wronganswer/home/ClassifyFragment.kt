/*
 * Lets the user page through the topics in classifyActivity.list in a full-screen dialog and tag
 * each one with a category, clear its tag, save, or send it back (dahui). Nearly all state lives
 * in ClassifyActivity: list and selectList are read and changed here, and pos is this fragment's
 * index into both. initView wires every listener, builds the tag views, attaches MyAdapter and
 * then fills the labels for pos. The pager's page listener keeps pos in step with the visible
 * page. updateTagBtns redraws the tag row from a SelectItem whose name holds the chosen tag's
 * index as text, using getStateResId to pick each drawable.
 */
package com.xh.wronganswer.home

import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.xh.common.base.BaseDialogFragment
import com.xh.common.widget.XhGestureFrameLayout
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.errordetail.ui.ReturnRemindDialogFragment
import com.xh.wronganswer.home.model.ResTopic
import com.xh.wronganswer.home.model.SelectItem
import com.xh.wronganswermodule.R
import com.xh.xhcore.common.util.XHSPUtil

/**
 * Full-screen dialog that pages through classifyActivity.list one topic at a time. pos indexes
 * both classifyActivity.list and classifyActivity.selectList, so those two lists must stay the
 * same length and in the same order.
 */
class ClassifyFragment(var pos: Int = 0) : BaseDialogFragment() {
    /**
     * Holds the tag TextViews in the order of classifyActivity.tags, so a list index equals the
     * tag index that updateTagBtns parses from a SelectItem name.
     */
    private val categoryViewList: MutableList<TextView> = mutableListOf()
    /**
     * Runs after every dismissal through onDismiss(dialog), and from dahui when the answer arrives
     * after the view is gone.
     */
    var onDismiss: (() -> Unit)? = null
    lateinit var adapter: MyAdapter
    lateinit var classifyActivity: ClassifyActivity
    lateinit var info: ResTopic.TopicInfo
    /**
     * Set to true by saving, tapping or clearing a tag and sending a topic back; nothing in this
     * class sets it back to false.
     */
    var hasChange = false
    override fun getDialogWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getRootViewLayout(): Int {
        return R.layout.fragment_classify

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applying the style in onCreate, before the dialog is built, is what lets it take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.my_dialog_fragment);
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss?.invoke()
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // The host activity must be a ClassifyActivity, or this cast throws a ClassCastException.
        classifyActivity = activity as ClassifyActivity
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tvSave).setOnClickListener {
            hasChange = true
            classifyActivity.save {
                // Closed before the answer came: the activity has already updated itself.
                if (view == null) return@save
                if (classifyActivity.list.isEmpty()) {
                    dismiss()
                    return@save
                }
                // After a save, the pager restarts at the first topic left in classifyActivity.list.
                pos = 0
                info = classifyActivity.list[pos]
                requireView().findViewById<TextView>(R.id.tvName).text =
                    if (Integer.parseInt(UserBasicsBean.mUserId!!) == info.userId) "我的" else info.userName
                requireView().findViewById<TextView>(R.id.tvNumber).text =
                    "未分类${pos + 1}/" + classifyActivity.list.size + "题"
                classifyActivity.updateSaveBtn(requireView().findViewById(R.id.tvSave))
                updateTagBtns(classifyActivity.selectList[pos])
                adapter.notifyDataSetChanged()
                // The pager moves there too (and with it pos and the labels, should the count
                // change have moved it on).
                requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 0

            }

        }



        // Builds one view per tag, and each click handler keeps its own index.
        for ((index, value) in classifyActivity.tags.withIndex()) {
            categoryViewList.add(
                classifyActivity.addCategory(
                    requireView().findViewById(R.id.llTags),
                    index,
                    value
                ).apply {
                    setOnClickListener {
                        hasChange = true
                        // This local info is the SelectItem for the current page, not the info
                        // field of type TopicInfo.
                        val info = classifyActivity.selectList[pos]
                        val tagIndex = index.toString()
                        // Tapping the tag that is already chosen turns it off. With name "2",
                        // tapping index 2 gives isNewTag false and name becomes "". The id is
                        // still set to that tag's id either way.
                        val isNewTag = !(info.name == tagIndex)
                        info.name = if (isNewTag) tagIndex else ""
                        info.id = classifyActivity.tags[index].id.toString()
                        // Only name and selected count for drawing, so the id is left empty here.
                        updateTagBtns(SelectItem("", info.name, info.selected))
                        classifyActivity.updateSaveBtn(requireView().findViewById(R.id.tvSave))
                        //跳到下一题
                        if (isNewTag)
                            // Moves on only after a tag is newly set. On the last page the
                            // ViewPager keeps the item within its page count, so the pager stays
                            // where it is.
                            requireView().findViewById<ViewPager>(R.id.viewPager)
                                .setCurrentItem(requireView().findViewById<ViewPager>(R.id.viewPager).currentItem + 1, true)
                    }
                })
        }


        requireView().findViewById<ImageView>(R.id.tvDeCategory).setOnClickListener {
            hasChange = true
            // Only the name is cleared, so the stored id stays.
            classifyActivity.selectList[pos].name = ""
            updateTagBtns(SelectItem("", "", false))
            classifyActivity.updateSaveBtn(requireView().findViewById(R.id.tvSave))
        }
        requireView().findViewById<TextView>(R.id.tvDahui).setOnClickListener {
            // Once the no_more_reminders preference is true, the topic is sent back with no
            // confirmation dialog.
            if (XHSPUtil.getBoolean("no_more_reminders")) {
                dahui()
            } else {
                val fragment =
                    ReturnRemindDialogFragment()
                // The dialog reports whether "don't remind again" was ticked. Storing that choice
                // stops the dialog from showing on later taps.
                fragment.confirmReturn = { noMore: Boolean ->
                    if (noMore) {
                        XHSPUtil.put("no_more_reminders", true)
                    }
                    dahui()
                }
                fragment.show(
                    this.childFragmentManager,
                    ""
                )
            }

        }
        adapter = MyAdapter()
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            @SuppressLint("SetTextI18n")
            override fun onPageSelected(position: Int) {

                // Every handler reads pos, so it has to follow the page that is visible.
                pos = position
                requireView().findViewById<TextView>(R.id.tvName).text =
                    if (Integer.parseInt(UserBasicsBean.mUserId!!) == classifyActivity.list[pos].userId) "我的" else classifyActivity.list[position].userName
                requireView().findViewById<TextView>(R.id.tvNumber).text =
                    "未分类${pos + 1}/" + classifyActivity.list.size + "题"

                updateTagBtns(classifyActivity.selectList[position])
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        // The labels are filled directly below, so they are correct even when this jump fires no
        // onPageSelected, as when pos is already 0.
        requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = pos


        info = classifyActivity.list[pos]
        requireView().findViewById<TextView>(R.id.tvName).text =
            if (Integer.parseInt(UserBasicsBean.mUserId!!) == info.userId) "我的" else info.userName
        requireView().findViewById<TextView>(R.id.tvNumber).text =
            "未分类${pos + 1}/" + classifyActivity.list.size + "题"
        classifyActivity.updateSaveBtn(requireView().findViewById(R.id.tvSave))
        updateTagBtns(classifyActivity.selectList[pos])
    }

    fun dahui() {
        hasChange = true

        // The id is taken before the request, so the callback looks the topic up by id rather than
        // by where it sits in the list.
        val id = classifyActivity.list[pos].id
        HomeModel.dahui(
            info.qaRoomId,
            classifyActivity.curTaskId,
            listOf(id),
            {
                classifyActivity.list.find { topic -> id == topic?.id }?.let { topic -> classifyActivity.list.remove(topic) }
                // selectList is trimmed at the current pos so it stays the same length as list.
                classifyActivity.selectList.removeAt(pos)
                adapter.notifyDataSetChanged()
                // RESULT_OK tells whoever started ClassifyActivity that the data changed.
                classifyActivity.setResult(RESULT_OK)
                // Closed before the answer came: there is no view, so the caller is told again.
                if (view == null) {
                    onDismiss?.invoke()
                    return@dahui
                }
                if (classifyActivity.list.isEmpty()) {

                    dismiss()

                    return@dahui
                } else {
                    // The next topic slides into the same index. Sending back pos 1 of 4 topics
                    // shows the former pos 2 as "未分类2/3题".
                    info = classifyActivity.list[pos]
                    requireView().findViewById<TextView>(R.id.tvName).text =
                        if (Integer.parseInt(UserBasicsBean.mUserId!!) == info.userId) "我的" else info.userName
                    requireView().findViewById<TextView>(R.id.tvNumber).text =
                        "未分类${pos + 1}/" + classifyActivity.list.size + "题"
                    classifyActivity.updateSaveBtn(requireView().findViewById(R.id.tvSave))
                    updateTagBtns(classifyActivity.selectList[pos])
                }
            }
        )
    }

    /**
     * First resets every tag to its unselected look with its name as text, then highlights the tag
     * whose index is in info.name.
     */
    fun updateTagBtns(info: SelectItem) {
        val name = info.name
        categoryViewList.forEachIndexed { index, textView ->
            textView.text = classifyActivity.tags[index].name
            // The tag's index as text picks its unselected drawable.
            textView.setBackgroundResource(getStateResId(SelectItem("", index.toString(), false)))
        }

        if (name.isNotEmpty()) {
            val position = Integer.parseInt(name)
            if (info.name.isNotEmpty()) {
                categoryViewList[position].setBackgroundResource(
                    getStateResId(
                        SelectItem(
                            info.id,
                            info.name,
                            true
                        )
                    )
                )
                // The text is cleared so that only the selected drawable shows.
                categoryViewList[position].text = null
            }
        }
    }

    /**
     * Compares name with ClassifyActivity's CATEGORY1 to CATEGORY4 constants, choosing a filled or
     * an outline drawable by selected. Any other name gets the generic selected or unselected
     * icon.
     */
    fun getStateResId(selectItem: SelectItem): Int {
        return if (selectItem.selected) {
            when (selectItem.name) {
                ClassifyActivity.CATEGORY1 -> R.drawable.daxuanzhongfen
                ClassifyActivity.CATEGORY2 -> R.drawable.daxuanzhongju
                ClassifyActivity.CATEGORY3 -> R.drawable.daxuanzhongzi
                ClassifyActivity.CATEGORY4 -> R.drawable.daxuanzhonglv
                else -> R.drawable.cuotixuanzhong_icon
            }
        } else {
            when (selectItem.name) {
                ClassifyActivity.CATEGORY1 -> R.drawable.shape_category_icon_e14e90
                ClassifyActivity.CATEGORY2 -> R.drawable.shape_category_icon_df9d2e
                ClassifyActivity.CATEGORY3 -> R.drawable.shape_category_icon_b752e9
                ClassifyActivity.CATEGORY4 -> R.drawable.shape_category_icon_41cd53
                else -> R.drawable.cuotiweixuanzhong_icon
            }
        }
    }

    /**
     * Builds one image page per topic, and its count follows classifyActivity.list as it shrinks.
     */
    inner class MyAdapter : PagerAdapter() {

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {

            // The count is read live, so notifyDataSetChanged after a removal makes the pager drop
            // a page.
            return classifyActivity.list.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            val inflate = LayoutInflater.from(container.context)
                .inflate(R.layout.item_classify_detail, container, false)
            val gestureView = inflate.findViewById<XhGestureFrameLayout>(R.id.gestureView)
            val ivPic = inflate.findViewById<ImageView>(R.id.ivPic)
            // Passes this pager to the gesture view's controller, so its gestures can take pager
            // scrolling into account.
            gestureView.controller.enableScrollInViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
            val info = classifyActivity.list[position]

            // The placeholder shows until Glide has loaded the topic image.
            Glide.with(ivPic.context).load(info.topicUrl)
                .placeholder(R.drawable.morentupian)
                .dontAnimate().into(ivPic)
            container.addView(inflate)
            return inflate
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Each page is a single inflated view, which is the same object isViewFromObject
            // compares against.
            container.removeView(obj as View)
        }

        // Rebuild every page when the data set changes
        override fun getItemPosition(obj: Any): Int {
            return POSITION_NONE
        }
    }


}
