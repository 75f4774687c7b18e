/*
 * Binds micro-course rows with a title and a formatted duration, then picks controls by role:
 * teachers get delete and play buttons and a viewer-count ring, while students get a go-play
 * button and an unread marker. When questionStatus equals ErrorDetailActivity.JUST_PREVIEW, the
 * marker, the delete controls and the ring are hidden regardless of role. Tapping delete slides in
 * a confirm-delete button through showOrHideAnimator before the click reaches the base adapter's
 * listeners. Sliding it out again is done by calling showOrHideAnimator with false.
 */
package com.xh.wronganswer.errordetail.adapter

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.circleprogressbar.CircleProgressBar
import com.xh.common.util.TimeUtil
import com.xh.wronganswer.base.UserRoleConfig
import com.xh.wronganswer.errordetail.bean.MicroCourseJsonBean
import com.xh.wronganswer.errordetail.ui.ErrorDetailActivity
import com.xh.wronganswermodule.R

/**
 *<pre>
 *
 * 功能说明：微课列表
 *</pre> *
 */
class SelectPlayWkAdapter(
    data: MutableList<MicroCourseJsonBean>, var questionStatus: Int
) :
    BaseQuickAdapter<MicroCourseJsonBean, BaseViewHolder>(R.layout.layout_item_select_play_wk, data) {


    override fun convert(holder: BaseViewHolder, item: MicroCourseJsonBean) {
        holder.setText(R.id.tv_wk_title, item.cwpName)
        holder.setText(R.id.tv_play_time, TimeUtil.getFormatTimeLength(item.duration))
        // A reused row may still show the confirm button another row's delete slid in.
        holder.setVisible(R.id.btn_confirm_delete, false)

        //老师端
        if (UserRoleConfig.isOwnerTeacher()) {
            // setGone with false shows a view; with true it removes the view from the layout.
            holder.setGone(R.id.btn_delete, false)
            holder.setGone(R.id.btn_play, false)
            holder.setGone(R.id.btn_go_play, true)
            holder.setGone(R.id.viewCountPb, false)
            holder.setGone(R.id.ivWkMsg, true)
            val viewCountPb = holder.getView<CircleProgressBar>(R.id.viewCountPb)
            // The ring compares viewers against all users, for example max 30 and progress 12.
            viewCountPb.max = item.allUserQuantity.toInt()
            viewCountPb.progress = item.viewUserQuantity.toInt()
            viewCountPb.setSetCenterProText(true)
            // The center text shows only the raw progress count, such as 12, and not a fraction or
            // percentage; maxValue is ignored.
            viewCountPb.progressFormatter =
                CircleProgressBar.ProgressFormatter { progress, maxValue -> progress.toString() + "" }
        } else {
            //学生端
            //播放，编辑 按钮
            holder.setGone(R.id.btn_delete, true)
            holder.setGone(R.id.btn_play, true)
            holder.setGone(R.id.btn_go_play, false)
            holder.setGone(R.id.viewCountPb, true)
            // Only an explicit true shows the unread marker.
            if (item.isUnread == true) {
                holder.setGone(R.id.ivWkMsg, false)
            } else {
                holder.setGone(R.id.ivWkMsg, true)
            }
        }

        //状态为 5 时隐藏消息、删除按钮和观看进度
        if (questionStatus == ErrorDetailActivity.JUST_PREVIEW) {
            // This runs after the role branch, so these hides override anything that branch
            // showed.
            holder.setGone(R.id.ivWkMsg, true)
            holder.setGone(R.id.btn_delete, true)
            holder.setGone(R.id.btn_confirm_delete, true)
            holder.setGone(R.id.viewCountPb, true)
        }
    }

    /**
     * The slide-in starts before super is called, so the confirm button is already animating when
     * child-click listeners run.
     */
    override fun setOnItemChildClick(v: View, position: Int) {
        if (v.id == R.id.btn_delete) {
            showOrHideAnimator(position, true)
        }
        super.setOnItemChildClick(v, position)
    }


    /**
     * 显示或隐藏
     *
     * @param position 当前索引
     * @param isShow   是否显示动画
     */
    fun showOrHideAnimator(position: Int, isShow: Boolean) {
        // Finds the button only for a row that is currently bound; otherwise the result is null
        // and nothing animates.
        val view = getViewByPosition(position, R.id.btn_confirm_delete)
        if (view != null) {
            // Skips the call when the button is already visible for a show, or already invisible
            // for a hide.
            if (isShow && view.visibility == View.VISIBLE || !isShow && view.visibility == View.INVISIBLE) {
                return
            }
            // Show slides in from one button width to the right (width 120 goes from 120 to 0);
            // hide slides the same distance back out.
            val objectAnimator = if (isShow) {
                ObjectAnimator.ofFloat(view, "translationX", view.width.toFloat(), 0f)
            } else {
                ObjectAnimator.ofFloat(view, "translationX", 0f, view.width.toFloat())
            }
            objectAnimator.duration = 500
            objectAnimator.addListener(object : Animator.AnimatorListener {
                // Making the view visible only at the start keeps it from appearing before it
                // moves.
                override fun onAnimationStart(animator: Animator) {
                    if (isShow) {
                        view.visibility = View.VISIBLE
                    }
                }

                // Hiding ends with INVISIBLE rather than GONE, so the button keeps its space and
                // the row does not reflow.
                override fun onAnimationEnd(animator: Animator) {
                    //设置点击事件可用
                    view.isClickable = true
                    if (!isShow) {
                        view.visibility = View.INVISIBLE
                    }
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
            objectAnimator.start()
        }
    }
}
