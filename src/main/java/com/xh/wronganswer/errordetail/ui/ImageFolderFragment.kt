/*
 * Shows a full-width dialog anchored at the bottom of the screen that lists image folders and
 * reports which one the user taps. The host hands in folders through setFolderList, either before
 * or after the view exists, and initView builds the adapter from whatever list was stored. A tap
 * on a row passes that row's folder name and image list to onFolderClick. Dismissal first runs the
 * base class handling, then the onDismiss callback.
 */
package com.xh.wronganswer.errordetail.ui

import android.content.DialogInterface
import android.view.Gravity
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xh.common.base.BaseDialogFragment
import com.xh.wronganswer.errordetail.adapter.ImageFolderAdapter
import com.xh.wronganswermodule.R

class ImageFolderFragment : BaseDialogFragment() {
    private val TAG = "ImageFolderFragment"
    /**
     * Receives the tapped row's folderName and localImageList, either of which may be null; while
     * this is unset, taps do nothing.
     */
    var onFolderClick: ((folderName: String?, imageList: MutableList<String>?) -> Unit)? = null
    var onDismiss: (() -> Unit)? = null

    override fun getWindowAnimations(): Int {
        return R.style.style_image_folder_dialog_fragment
    }

    /**
     * Together with the MATCH_PARENT width below, this places the dialog as a sheet spanning the
     * bottom edge.
     */
    override fun getDialogGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getRootViewLayout(): Int {
        return R.layout.image_gallery_folder_fragment_layout
    }

    private var mImageFolderAdapter: ImageFolderAdapter? = null
    /**
     * The latest list given to setFolderList; initView reads it once, so a list set before the
     * view exists still appears.
     */
    private var mFolderList: MutableList<ImageFolderInfo>? = null
    override fun initView() {
        val imageFolderRecyclerViewRc =
            mRootView.findViewById<RecyclerView>(R.id.image_folder_recycler_view)
        imageFolderRecyclerViewRc.layoutManager = LinearLayoutManager(context)
        // Starts with the folders set before the view existed, if any.
        mImageFolderAdapter = ImageFolderAdapter(mFolderList)
        // position indexes the adapter's current data, which setFolderList may have replaced since
        // initView.
        mImageFolderAdapter?.setOnItemClickListener { adapter, view, position ->
            if (mImageFolderAdapter != null && onFolderClick != null) {
                onFolderClick?.invoke(
                    mImageFolderAdapter?.data?.get(position)?.folderName,
                    mImageFolderAdapter?.data?.get(position)?.localImageList
                )
            }
        }
        imageFolderRecyclerViewRc.adapter = mImageFolderAdapter
    }

    /**
     * Kept for initView when the view does not exist yet.
     */
    fun setFolderList(folderList: MutableList<ImageFolderInfo>) {
        mFolderList = folderList
        // Before initView the adapter is null, so the list is only stored; afterwards it is also
        // pushed to the adapter and redrawn.
        mImageFolderAdapter?.setList(folderList)
        mImageFolderAdapter?.notifyDataSetChanged()
    }

    override fun getDialogWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun isNeedHeadView(): Boolean {
        return false
    }

    /**
     * Network changes need no handling in this dialog.
     */
    override fun netWorkChange(hasNetWork: Boolean, netWorkType: Int) {
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after super, so the base dismissal has already finished when the host reacts.
        onDismiss?.invoke()
    }


}
