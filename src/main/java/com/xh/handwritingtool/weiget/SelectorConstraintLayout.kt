/*
 * A ConstraintLayout whose background takes the press-alpha treatment from SelectorViewUtil. It
 * reads the normal drawable and the press alpha from the SelectorImageView attribute set, with 0.4
 * as the default alpha. Backgrounds set from XML and later through setBackgroundResource both go
 * through the same factory.
 */
package com.xh.handwritingtool.weiget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.xh.handtoolview.R
import com.xh.handwritingtool.uils.SelectorViewUtil

@Suppress("unused")
class SelectorConstraintLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private var mPressAlpha = 0f

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectorImageView)
        val normalDrawableRes = typedArray.getResourceId(R.styleable.SelectorImageView_sv_normal_drawable_res, 0)
        mPressAlpha = typedArray.getFloat(R.styleable.SelectorImageView_sv_drawable_press_alpha, 0.4F)
        typedArray.recycle()
        // A resource id of 0 means the attribute was absent, so the background from the superclass
        // stays as it is.
        if (normalDrawableRes != 0) {
            background = SelectorViewUtil.getInstance().createDrawable(context, normalDrawableRes, mPressAlpha)
        }
    }

    /**
     * Routes any later background resource through the factory with the alpha read at
     * construction, instead of setting the plain drawable.
     */
    override fun setBackgroundResource(resid: Int) {
        background = SelectorViewUtil.getInstance().createDrawable(context, resid, mPressAlpha)
    }
}
