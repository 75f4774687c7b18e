/*
 * Shows a popup grid of shape drawing types next to an anchor view and reports the user's choice
 * through IGraphStateListener. Popup dimensions are read once at construction, and the inflated
 * content layout is reused. Each call to initPopupWindow builds a new popup and adapter, notifies
 * the listener that the popup is shown, and sends false again when it is dismissed. Dismissal
 * happens after an item click, an outside touch or dismissPopupWindow.
 */
package com.xh.handwritingtool.weiget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xh.handtoolview.R
import com.xh.handwritingtool.adapter.ChoiceGraphDrawTypeAdapter
import com.xh.handwritingtool.listener.IGraphStateListener
import com.xh.handwritingtool.uils.HandToolUtils
import com.xh.handwritingtool.uils.PenResConfig
import com.zhitongyunle.xh_handwriting.DrawType

class ChoiceGraphPopupManager(private val mContext: Context) {
    private var mLayoutInflater: LayoutInflater? = null

    private var mPopupWindow: BasePopupWindow? = null

    private var mChoiceGraphDrawTypeAdapter: ChoiceGraphDrawTypeAdapter? = null
    private var mRootLayout: View? = null
    private var mRecyclerView: RecyclerView? = null
    private var mIGraphStateListener: IGraphStateListener? = null
    private var mPopupWindowWidth = 0
    private var mPopupWindowHeight = 0
    private var mMarginDimension = 0

    /**
     * Dimensions are resolved once. Later changes in configuration are not picked up by this
     * instance.
     */
    init {
        mLayoutInflater =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mPopupWindowWidth = HandToolUtils.getDimension(mContext, R.dimen.dp_416)
        mPopupWindowHeight = HandToolUtils.getDimension(mContext, R.dimen.dp_126)
        //间隔
        mMarginDimension = HandToolUtils.getDimension(mContext, R.dimen.dp_8)
    }

    /**
     * 显示图形绘制PopupWindow
     */
    fun initPopupWindow(
        view: View,
        orientationIsVertical: Boolean,
        selectedGraphType: DrawType?,
        listener: IGraphStateListener?,
        hasGraphicsArc2: Boolean
    ) {
        mIGraphStateListener = listener
        val drawTypes = PenResConfig.graphDrawTypeList
        // The layout is inflated only on the first call and reused on later calls, but the popup
        // and adapter are rebuilt every time.
        if (mRootLayout == null) {
            mRootLayout = mLayoutInflater!!.inflate(
                R.layout.layout_hand_writing_tool_graph_popup_window,
                null,
                false
            )
        }
        mRecyclerView = mRootLayout!!.findViewById(R.id.recycler_view_graph_hand_writing_tool)
        mRecyclerView!!.layoutManager = GridLayoutManager(mContext, 4)
        mPopupWindow = BasePopupWindow(mContext)
        mPopupWindow!!.contentView = mRootLayout
        mPopupWindow!!.width = mPopupWindowWidth
        // The grid has 4 columns. With the 10 shape types, 10 / 4 + 1 = 3 rows, so the height is 3
        // × dp_126.
        val rowSize = drawTypes.size / 4 + 1
        mPopupWindow!!.height =
            mPopupWindowHeight * rowSize
        // Every dismissal path reports false to the listener, including the dismissal done in the
        // item click handler.
        mPopupWindow!!.setOnDismissListener {
            mIGraphStateListener?.onGraphPopupWindowShowStateChange(false)
        }
        mChoiceGraphDrawTypeAdapter =
            ChoiceGraphDrawTypeAdapter(
                drawTypes,
                selectedGraphType,
                hasGraphicsArc2
            )
        mRecyclerView!!.adapter = mChoiceGraphDrawTypeAdapter
        // A click marks the item as selected in the adapter, passes the type to the listener, then
        // closes the popup.
        mChoiceGraphDrawTypeAdapter!!.setOnItemClickListener { _, _, position ->
            mChoiceGraphDrawTypeAdapter?.let {
                val graphDrawType: DrawType = it.data.get(position)
                it.setSelectedGraphType(graphDrawType)
                mIGraphStateListener?.onGraphDrawTypeSelected(
                    graphDrawType
                )
                mPopupWindow!!.dismiss()
            }
        }
        mPopupWindow!!.isOutsideTouchable = true
        mPopupWindow!!.setBackgroundDrawable(ColorDrawable())
        mPopupWindow!!.isClippingEnabled = false
        // Vertical toolbar: the popup is shifted right by the anchor width plus the margin, and up
        // by the anchor height, so its top lines up with the anchor's top. Horizontal toolbar: the
        // popup sits below the anchor with a margin gap.
        if (orientationIsVertical) {
            mPopupWindow!!.showAsDropDown(
                view,
                view.width + mMarginDimension,
                -view.height
            )
        } else {
            mPopupWindow!!.showAsDropDown(view, 0, mMarginDimension)
        }
        // Reported after showAsDropDown, so the listener learns of the shown state only once the
        // popup has been placed.
        mIGraphStateListener?.onGraphPopupWindowShowStateChange(true)
    }

    /**
     * Does nothing if no popup has been created yet. Otherwise the dismiss listener reports false.
     */
    fun dismissPopupWindow() {
        mPopupWindow?.dismiss()
    }
}
