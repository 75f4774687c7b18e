package com.xh.common.widget

import android.content.Context
import android.util.AttributeSet
import com.alexvasilkov.gestures.views.GestureFrameLayout

/**
 * A frame whose child can be zoomed and panned (gesture-views), e.g. a question picture in a pager.
 */
open class XhGestureFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GestureFrameLayout(context, attrs, defStyleAttr)
