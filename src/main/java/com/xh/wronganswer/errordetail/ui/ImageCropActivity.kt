/*
 * Shows a list of image paths as one ViewPager2 page each, and lets the user crop or rotate the
 * current image, delete images, or upload them all. The ViewModel keeps two lists. mImagePathList
 * is the working set that gets returned and deleted from. mCropImagePathList is a copy that feeds
 * the adapter through a LiveData observer. isCropState switches the done, delete/rotate and back
 * buttons between crop behaviour and normal behaviour. The order initIntent then initViewPager
 * matters: the intent seeds the LiveData first, and the observer registered afterwards receives
 * that latest value.
 */
package com.xh.wronganswer.errordetail.ui

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.util.ContextMessage
import com.xh.common.util.OneDrawableUnits
import com.xh.common.util.QuickClickCheckHelper
import com.xh.common.util.ToastUtils
import com.xh.common.util.Utils
import com.xh.wronganswer.base.BaseStatusActivity
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.errordetail.viewmodel.ImageCropViewModel
import com.xh.wronganswer.errordetail.weiget.ImageCropView
import com.xh.wronganswer.errordetail.weiget.IndicatorView
import com.xh.wronganswer.utils.StatusBarUtil
import com.xh.wronganswermodule.R

class ImageCropActivity : BaseStatusActivity(), View.OnClickListener {
    private var viewModel: ImageCropViewModel? = null
    private var mBackIv: ImageView? = null
    private var mEditTv: TextView? = null
    private var mAddIv: ImageView? = null
    private var mDeleteOrRotateIv: ImageView? = null
    private var mViewPager: ViewPager2? = null
    private var mIndicatorView: IndicatorView? = null
    private var mDoneTv: TextView? = null
    private var mAdapter: ImageViewPagerAdapter? = null
    /**
     * True only between editImage and the point where crop mode is left; while true, done crops,
     * the delete button rotates, and back leaves crop mode instead of closing.
     */
    private var isCropState = false
    private var mPageChangeCallback: OnPageChangeCallback? = null
    /**
     * Both ids default to 0 when the extra is missing and are copied into the ViewModel for the
     * upload.
     */
    private var mAnswerRoomId: Long = 0
    private var mTaskId: Long = 0

    override fun getLayoutResId() = R.layout.activity_image_crop

    override fun initView() {
        viewModel = ViewModelProvider(this).get(ImageCropViewModel::class.java)
        findView()
        initIntent()
        initViewPager()
    }

    private fun initViewPager() {
        // Starts with no data; the mCropImagePathList observer fills it.
        mAdapter = ImageViewPagerAdapter(null)
        mViewPager?.adapter = mAdapter
        mPageChangeCallback = object : OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                mIndicatorView?.selectedIndex = position
            }
        }
        // The callback is kept in a field so onDestroy can unregister the same instance.
        mViewPager?.registerOnPageChangeCallback(mPageChangeCallback!!)
        viewModel?.let {
            it.mCropImagePathList.observe(this, {
                Log.d(TAG, "initViewPager: it.size=${it.size}")
                CommonDialogHelper.getInstance().showProgress(true)
                mIndicatorView?.totalCount = it.size
                if (it.size == 1) {
                    mIndicatorView?.visibility = View.INVISIBLE
                }
                // Keeps every page bound so getViewByPosition can find each item's ImageCropView
                // during upload, for example 3 pages for 3 images; ViewPager2 rejects 0, so an
                // empty list falls back to 1.
                mViewPager?.offscreenPageLimit =
                    if (it.size >= 1) it.size else 1
                mAddIv?.visibility = View.GONE
                //设置数据并改变对应的一些状态
                mAdapter?.setList(it)
                CommonDialogHelper.getInstance().hideProgress()
            })
        }
    }

    private fun initIntent() {
        val intent = getIntent()
        mAnswerRoomId = intent.getLongExtra("answerRoomId", 0)
        mTaskId = intent.getLongExtra("taskId", 0)
        // Without the bundle nothing is seeded, and neither the lists nor the upload result
        // observer are set up.
        val bundle = intent.getBundleExtra("bundle")
        bundle?.let {
            val stringArrayList = it.getStringArrayList("image_path")
            viewModel?.let {
                it.mImagePathList.value = stringArrayList ?: ArrayList()
                // Inside apply, it still refers to the ViewModel, so this copies the list just
                // set; the two lists are separate objects.
                it.mCropImagePathList.value = ArrayList<String>().apply {
                    addAll(it.mImagePathList.value!!)
                }
                it.taskId = mTaskId
                it.mRoomId = mAnswerRoomId
                // Success is recognised only by this exact text; any other result makes done
                // clickable again, undoing the block set when the upload starts.
                it.teaCreateResult.observe(this, {
                    if (it == "成功") {
                        ToastUtils.showLongSafe("传题成功!")
                        ContextMessage.sendMsg(CommonConstant.ACTION_TEA_UPLOAD_IMAGE_SUCCESS, "")
                        finish()
                    } else {
                        mDoneTv?.isClickable = true
                    }
                })
            }
        }
    }

    /**
     * 查找View
     */
    private fun findView() {
        mBackIv = generateFindViewById(R.id.image_back_iv)
        // Shifts the back button below the status bar.
        StatusBarUtil.setMarginWithStatusBarView(mBackIv)
        mEditTv = generateFindViewById(R.id.image_edit_image_tv)
        mDoneTv = generateFindViewById(R.id.image_crop_done_tv)
        mAddIv = generateFindViewById(R.id.image_add_image_iv)
        mDeleteOrRotateIv = generateFindViewById(R.id.image_delete_or_rotate_image_iv)
        mViewPager = generateFindViewById(R.id.view_pager2)
        mIndicatorView = generateFindViewById(R.id.image_image_indicator)
        mBackIv!!.setImageDrawable(OneDrawableUnits.getInstance().createDrawable(R.drawable.ic_back))
        mDeleteOrRotateIv!!.setImageDrawable(
            OneDrawableUnits.getInstance().createDrawable(
                R.drawable.image_delete_image_icon_wihte
            )
        )
        mBackIv!!.setOnClickListener(this)
        mEditTv!!.setOnClickListener(this)
        mDoneTv!!.setOnClickListener(this)
        mAddIv!!.setOnClickListener(this)
        mDeleteOrRotateIv!!.setOnClickListener(this)
    }

    /**
     * view的点击事件
     *
     * @param v v
     */
    override fun onClick(v: View) {
        // Rapid repeated taps are dropped before any branch runs.
        if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
            return
        }
        //当前选中界面的位置
        val currentItem = mViewPager!!.currentItem
        //当前View
        val imageCropView =
            mAdapter!!.getViewByPosition(currentItem, R.id.image_crop_view) as ImageCropView
        if (v === mBackIv) {
            back()
        } else if (v === mEditTv) {
            mAdapter!!.data[currentItem] //当前选中的对象
            editImage(imageCropView) //编辑图片
        } else if (mDoneTv === v) {
            doEditOrCreate(imageCropView, currentItem)
        } else if (v === mAddIv) {
            backSelected()
        } else if (v === mDeleteOrRotateIv) {
            deleteOrRotate(currentItem, imageCropView)
        }
    }

    override fun onBackPressed() {
        // Routes the system back key through the same crop-aware logic as the back button.
        back()
    }

    private fun back() {

        if (isCropState) {
            val currentItem = mViewPager!!.currentItem
            val imageCropView =
                mAdapter!!.getViewByPosition(currentItem, R.id.image_crop_view) as ImageCropView
            setNormalState(imageCropView)
        } else {
            backSelected()
        }
    }

    /**
     * Returns the current working list, or an empty one if it is null, under the "selected" extra
     * with RESULT_OK. This is used by back, by the add button, and when the last image is deleted.
     */
    private fun backSelected() {
        val intent = Intent()
        val list = ArrayList<String>().apply {
            viewModel?.let {
                it.mImagePathList?.let { i ->
                    i.value?.let { it ->
                        addAll(it)
                    }
                }
            }
        }
        intent.putExtra("selected", list)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun editImage(imageCropView: ImageCropView) {
        //状态初始化
        isCropState = true
        mEditTv?.isEnabled = false
        mEditTv?.visibility = View.GONE
        mDoneTv?.text = "确定"
        // Paging is disabled so drag gestures reach the crop view instead of switching pages.
        mViewPager?.setUserInputEnabled(false)
        mIndicatorView?.visibility = View.INVISIBLE
        // In crop mode this button shows the crop icon and rotates the image instead of deleting
        // it.
        mDeleteOrRotateIv?.setImageDrawable(
            OneDrawableUnits.getInstance()
                .createDrawable(R.drawable.image_crop_icon)
        )
        imageCropView.setCropEnabled(true)
    }

    private fun doEditOrCreate(imageCropView: ImageCropView, currentItem: Int) {
        if (isCropState) {
            viewModel?.let {
                // The crop runs first; the callback restores normal mode after it finishes.
                it.doCropImage(imageCropView, currentItem) {
                    setNormalState(imageCropView)
                }
            }
            // The flag is cleared right away, so a second tap on done takes the upload path.
            isCropState = false
        } else//传题
        {
            // Without network the tap is ignored silently.
            if (hasNoNetWorkStatus) {
                return
            }
            viewModel?.let {
                it.doZipImage {
                    // Done stays unclickable until the result observer reports a result other than
                    // success.
                    mDoneTv?.isClickable=false
                    val list = ArrayList<ImageCropView>()
                    mAdapter?.let {a->
                        a.data?.run{
                            // Collects one crop view per adapter item, in data order, so the list
                            // lines up with the image paths.
                            forEachIndexed { index, s ->
                                list.add(mAdapter?.getViewByPosition(index, R.id.image_crop_view) as ImageCropView)
                            }
                        }
                    }
                    viewModel?.doConvert2webp(list)
                }
            }


        }
    }

    private fun setNormalState(imageCropView: ImageCropView) {
        isCropState = false
        imageCropView.setCropEnabled(false)
        mViewPager?.setUserInputEnabled(true)
        mEditTv?.isEnabled = true
        mEditTv?.visibility = View.VISIBLE
        // A null size (no list) counts as more than one image, so the indicator is shown.
        val size = viewModel?.mImagePathList?.value?.size
        mDoneTv?.text = "完成"
        //修改一整张之后，显示指示器
        mIndicatorView!!.visibility =
            if (size == 1) View.INVISIBLE else View.VISIBLE
        mDeleteOrRotateIv!!.setImageDrawable(
            OneDrawableUnits.getInstance().createDrawable(
                R.drawable.image_delete_image_icon_wihte
            )
        )
    }

    private fun deleteOrRotate(currentItem: Int, imageCropView: ImageCropView) {
        if (isCropState) {
            imageCropView.rotateImage()
        } else {
            // In normal mode the current page's path is removed by index; once the working list is
            // empty, the screen closes and returns an empty selection.
            viewModel?.removeImagePath(currentItem)
            viewModel?.mImagePathList?.value!!.apply {
                if (Utils.isListEmpty(this)) {
                    //当全被删除恢复到选图页面
                    backSelected()
                }
            }

        }
    }

    override fun nativeStatusBarIsDark(): Boolean = false
    override fun netWorkChange(hasNetWork: Boolean, netWorkType: Int) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in initViewPager.
        mViewPager?.unregisterOnPageChangeCallback(mPageChangeCallback!!)
    }

    companion object {
        @JvmField
        val REQUEST_CODE = 101
        private val TAG = "ImageCropActivity"
    }

    inner class ImageViewPagerAdapter(data: MutableList<String>?) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.wrong_answer_layout_item_image_crop,data) {

        /**
         * Every bind resets the page to non-crop mode before loading the path.
         */
        override fun convert(holder: BaseViewHolder, item: String) {
            val view: ImageCropView = holder.getView(R.id.image_crop_view)
            view.setCropEnabled(false)
            view.initData(item)
        }

    }
}
