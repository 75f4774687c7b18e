package com.xh.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

/**
 * The search field of the common library: an EditText whose text is never null.
 */
class ClearEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr)
