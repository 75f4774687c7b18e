/*
 * Shows a centred text placeholder whose text, size, visibility and clickability follow a load
 * state set through setLoadType, and passes taps in the failed state to clickObserver. The
 * constructor fixes the white background, grey text colour and centring once, so setLoadType only
 * changes what differs between states.
 */
package com.xh.common.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.xh.common.util.Utils
import com.xh.ztkt.R

class LoadImageView : AppCompatTextView {


    /**
     * Invoked on a tap only after LOAD_FAIL has installed the click listener. The listener reads
     * this property at click time, so a callback assigned after setLoadType still takes effect. It
     * defaults to a no-op.
     */
    var clickObserver: (() -> Unit)

    private var mLoadType = LoadType.NONE

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setBackgroundColor(Utils.getColor(R.color.color_FFFFFF))
        setTextColor(Utils.getColor(R.color.color_AAAAAA))
        gravity = Gravity.CENTER
        clickObserver = {}
    }

    /**
     * Stores the state first, so getLoadType reports it even for NONE and LOAD_SUCCESS, which both
     * clear the text and remove the view with GONE.
     */
    fun setLoadType(loadType: LoadType) {
        mLoadType = loadType
        when (mLoadType) {
            LoadType.LOADING -> {
                text = "Loading..."
                setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getDimension(R.dimen.dp_16).toFloat())
                isClickable = false
                visibility = VISIBLE
            }
            LoadType.LOAD_FAIL -> {
                text = "加载失败，点击重试"
                setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getDimension(R.dimen.dp_14).toFloat())
                visibility = VISIBLE
                isClickable = true
                setOnClickListener {
                    clickObserver.invoke()
                }
            }
            LoadType.LOAD_SUCCESS, LoadType.NONE -> {
                isClickable = false
                text = ""
                visibility = GONE
            }
        }
    }

    fun getLoadType(): LoadType {
        return mLoadType
    }

    enum class LoadType {
        NONE,
        LOADING,
        LOAD_FAIL,
        LOAD_SUCCESS
    }

}
