/*
 * An image view that switches between a normal drawable and an optional selected drawable as its
 * selected state changes. Both drawables and the press alpha (default 0.4) come from XML
 * attributes and are wrapped by SelectorViewUtil. The init block shows the drawable that matches
 * the initial selected state. setSelected swaps the image on every later change.
 */
package com.xh.handwritingtool.weiget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.xh.handtoolview.R
import com.xh.handwritingtool.uils.SelectorViewUtil

@Suppress("unused")
class SelectorImageView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Stays null when no selected drawable is given; in that case the selected state falls back to
     * the normal drawable.
     */
    private var mSelectDrawable: Drawable? = null
    private var mNormalDrawable: Drawable? = null
    private var mPressAlpha = 0f

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectorImageView)
        val selectDrawableRes = typedArray.getResourceId(R.styleable.SelectorImageView_sv_select_drawable_res, 0)
        val normalDrawableRes = typedArray.getResourceId(R.styleable.SelectorImageView_sv_normal_drawable_res, 0)
        mPressAlpha = typedArray.getFloat(R.styleable.SelectorImageView_sv_drawable_press_alpha, 0.4F)
        typedArray.recycle()
        if (selectDrawableRes != 0) {
            mSelectDrawable = SelectorViewUtil.getInstance().createDrawable(context, selectDrawableRes, mPressAlpha)
        }
        if (normalDrawableRes != 0) {
            mNormalDrawable = SelectorViewUtil.getInstance().createDrawable(context, normalDrawableRes, mPressAlpha)
        }
        // Applies the drawable for the state the view already has, so the XML drawables show
        // without a setSelected call.
        setSelectorImageDrawable(isSelected)
    }

    /**
     * Replaces only the normal drawable and shows it at once, even while the view is selected. A
     * later setSelected call brings back the selected drawable if one exists.
     */
    override fun setImageResource(resid: Int) {
        mNormalDrawable = SelectorViewUtil.getInstance().createDrawable(context, resid, mPressAlpha)
        setImageDrawable(mNormalDrawable)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        setSelectorImageDrawable(selected)
    }

    /**
     * Keeps the current image when the drawable this state needs is null. For example, without a
     * normal drawable, deselecting leaves the selected image on screen.
     */
    private fun setSelectorImageDrawable(selected: Boolean) {
        if (selected) {
            if (mSelectDrawable != null) {
                setImageDrawable(mSelectDrawable)
            } else {
                if (mNormalDrawable != null) {
                    setImageDrawable(mNormalDrawable)
                }
            }
        } else {
            if (mNormalDrawable != null) {
                setImageDrawable(mNormalDrawable)
            }
        }
    }

}
