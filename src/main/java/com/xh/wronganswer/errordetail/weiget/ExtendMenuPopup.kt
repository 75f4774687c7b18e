/*
 * Shows a list of menu items in a popup anchored below the view given at construction, and reports
 * the chosen item to a listener. setData must run before show: it inflates the content layout on
 * its first call and installs a fresh adapter on every call. A tap on an item is forwarded with
 * its position and then closes the popup, unless it is caught as a quick repeat click.
 */
package com.xh.wronganswer.errordetail.weiget

import android.content.Context
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaeger.recyclerviewdivider.RecyclerViewDivider
import com.xh.common.util.QuickClickCheckHelper
import com.xh.wronganswer.errordetail.adapter.ExtendMenuPopupAdapter
import com.xh.wronganswer.errordetail.bean.ExtendMenuItemBean
import com.xh.wronganswer.utils.SimpleCommonUtils
import com.xh.wronganswermodule.R

class ExtendMenuPopup(private val context: Context, private val view: View) : PopupWindow(
    context
) {
    private var mRootView: View? = null
    private var mOnItemSelectedListener: OnItemSelectedListener? = null
    private var mRecyclerView: RecyclerView? = null
    private var mExtendMenuPopupAdapter: ExtendMenuPopupAdapter? = null
    private val mLayoutInflater: LayoutInflater
    private var screenPoint: Point
    fun setData(itemBeanList: List<ExtendMenuItemBean>): ExtendMenuPopup {
        // Inflation and divider setup happen only once; later calls just swap the adapter, so the
        // list can be refreshed without rebuilding the view.
        if (mRootView == null) {
            mRootView =
                mLayoutInflater.inflate(R.layout.layout_category_extend_menu, null)
            setContentView(mRootView)
            mRecyclerView = mRootView!!.findViewById(R.id.recycler_view)
            mRecyclerView!!.layoutManager = LinearLayoutManager(context)
            mRecyclerView!!.addItemDecoration(
                RecyclerViewDivider.Builder(context)
                    .setOrientation(LinearLayoutManager.VERTICAL)
                    .setStyle(3)
                    .setColorRes(R.color.color_0FFFFFFF)
                    .setSize(1f)
                    .build()
            )
        }
        mExtendMenuPopupAdapter = ExtendMenuPopupAdapter(itemBeanList.toMutableList())
        mExtendMenuPopupAdapter!!.setOnItemClickListener { adapter, view, position ->
            if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                return@setOnItemClickListener
            }
            val extendMenuItemBean = mExtendMenuPopupAdapter!!.getItem(position)
            mOnItemSelectedListener?.itemSelected(position, extendMenuItemBean)
            // Dismissal follows the callback, so the listener runs while the popup is still
            // showing.
            dismiss()
        }
        mRecyclerView!!.adapter = mExtendMenuPopupAdapter
        isOutsideTouchable = true
        setBackgroundDrawable(BitmapDrawable())
        // Lets the window extend past the screen edges instead of being pushed back inside them.
        isClippingEnabled = false
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        return this
    }

    /**
     * x and y are offsets from the anchor, as passed to showAsDropDown. A call made while the
     * popup is showing is ignored, so a new animation style takes effect only after a dismissal.
     */
    fun show(x: Int, y: Int, animationStyle: Int) {
        if (isShowing) {
            return
        }
        if (Build.VERSION.SDK_INT < 21) {
            setBackgroundDrawable(BitmapDrawable())
        }
        if (Build.VERSION.SDK_INT < 21) {
            setBackgroundDrawable(BitmapDrawable())
        }
        this.animationStyle = animationStyle
        showAsDropDown(view, x, y)
    }

    interface OnItemSelectedListener {
        fun itemSelected(position: Int, extendMenuItemBean: ExtendMenuItemBean?)
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener?): ExtendMenuPopup {
        this.mOnItemSelectedListener = listener
        return this
    }

    /**
     * This block runs after the property initializers above it. It must assign mLayoutInflater,
     * because that val has no initializer of its own.
     */
    init {
        isOutsideTouchable = true
        setBackgroundDrawable(BitmapDrawable())
        mLayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        screenPoint = SimpleCommonUtils.getScreenMetrics(context)
    }
}
