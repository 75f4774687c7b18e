/*
 * Shows one image full screen in a dialog and closes it on a single tap. The image URL comes from
 * the fragment arguments under IMAGE_URL. It is loaded into an ImageView held inside a
 * GestureFrameLayout, and that layout's gesture controller handles the tap.
 */
package com.xh.wronganswer.errordetail.ui

import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView
import com.alexvasilkov.gestures.GestureController
import com.alexvasilkov.gestures.views.GestureFrameLayout
import com.xh.common.base.BaseDialogFragment
import com.xh.wronganswer.utils.glide.SmartGlideUtil
import com.xh.wronganswermodule.R

class PreviewMaterialFragment : BaseDialogFragment() {

    private var mGestureFrameLayout: GestureFrameLayout? = null
    private var mIvMaterial: ImageView? = null

    companion object {
        /**
         * Argument key the caller must set to the image URL. A missing value becomes an empty
         * string before loading.
         */
        const val IMAGE_URL = "ImageUrl"
    }

    override fun getRootViewLayout() = R.layout.wrong_answer_layout_preview_material_fragment

    override fun initView() {
        val picUrl: String? = arguments?.getString(IMAGE_URL)
        mGestureFrameLayout = findViewById(R.id.fsl_image_container)
        mIvMaterial = findViewById(R.id.iv_material)
        SmartGlideUtil.loadImage(picUrl ?: "", mIvMaterial!!)
        mGestureFrameLayout!!.isClickable = true
        // A confirmed single tap dismisses the dialog. dismissAllowingStateLoss closes it even
        // after the host's state has been saved.
        mGestureFrameLayout!!.controller.setOnGesturesListener(object :
            GestureController.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                dismissAllowingStateLoss()
                return true
            }
        })
    }

    override fun getDialogWidth() = ViewGroup.LayoutParams.MATCH_PARENT

    override fun getDialogHeight() = ViewGroup.LayoutParams.MATCH_PARENT

    /**
     * Network changes are ignored here.
     */
    override fun netWorkChange(hasNetWork: Boolean, netWorkType: Int) {

    }


}
