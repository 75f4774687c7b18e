/*
 * Lets the user pick gallery images or take a photo, then sends the chosen paths to
 * ImageCropActivity. The view model loads image folders, and the loadCompleteResult observer fills
 * a two-column grid with the first folder's images behind a camera tile at position 0. The folder
 * fragment replaces that list when a folder is tapped. The selection lives in the adapter's
 * mSelectedImageList: a camera result appends to it and a crop result replaces it. Either result
 * sets isBackFromCrop so that onResume reloads the gallery, and an upload-success message event
 * closes the screen.
 */
package com.xh.wronganswer.errordetail.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.log.HLog
import com.xh.common.util.IMGFileUtils
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.QuickClickCheckHelper
import com.xh.common.util.ToastUtils
import com.xh.common.util.Utils
import com.xh.wronganswer.base.BaseStatusActivity
import com.xh.wronganswer.base.CommonConstant
import com.xh.wronganswer.errordetail.adapter.SelectUploadAdapter
import com.xh.wronganswer.errordetail.viewmodel.SelectUploadViewModel
import com.xh.wronganswer.utils.StatusBarUtil
import com.xh.wronganswermodule.R
import com.xh.xhcore.common.util.XHActivityUtil
import com.xh.xhcore.common.util.XHFileUtil
import com.zhitongyunle.xh_handwriting.HandWritingViewHelper
import java.io.File

class SelectUploadActivity : BaseStatusActivity(), View.OnClickListener {
    /**
     * Both ids default to 0 when the extra is missing and are only forwarded to the crop screen.
     */
    private var mAnswerRoomId: Long = 0L
    private var mTaskId: Long = 0L

    private var mBtnClose: ImageView? = null
    private var mBtnCancel: TextView? = null
    private var mTvTitle: TextView? = null
    private var mBtnNext: TextView? = null
    private var mRecyclerView: RecyclerView? = null
    private var mImageFolderFragment: ImageFolderFragment? = null

    private var mAdapter: SelectUploadAdapter? = null
    private var mViewModel: SelectUploadViewModel? = null
    /**
     * Set by both the camera and the crop results, despite its name, and consumed once by the next
     * onResume.
     */
    private var isBackFromCrop = false
    /**
     * Falls back to 1 when the launcher passes no limit; the adapter and the camera-tile check
     * both use it.
     */
    private var mMaxUploadNum = 0

    /**
     * Path of the file the camera app is asked to write into; onActivityResult reads it for
     * request 10001.
     */
    private var imagePath = ""

    override fun getLayoutResId() = R.layout.activity_select_material

    override fun initView() {
        intent?.run {
            mAnswerRoomId = getLongExtra("answerRoomId",0)
            mTaskId = getLongExtra("taskId", 0)
            //最大可上传图片
            mMaxUploadNum = getIntExtra("remain_max_upload_num", 1)
        }
        mBtnClose = findViewById(R.id.btn_close)
        mBtnCancel = findViewById(R.id.btn_cancel)
        mTvTitle = findViewById(R.id.tv_title)
        StatusBarUtil.setMarginWithStatusBarView(mTvTitle)
        mBtnNext = findViewById(R.id.btn_next)
        mRecyclerView = findViewById(R.id.recycler_view)
        mTvTitle!!.text = "选择传题"
        mBtnClose!!.visibility = View.INVISIBLE
        mBtnCancel!!.visibility = View.VISIBLE

        // Must run after the views are looked up, because initListener dereferences them with !!.
        initListener()

        mRecyclerView!!.recycledViewPool.setMaxRecycledViews(0, 10)
        mAdapter = SelectUploadAdapter(mMaxUploadNum,null)
        mRecyclerView!!.layoutManager = GridLayoutManager(this, 2)
        mRecyclerView!!.adapter = mAdapter
        // Only position 0, the camera tile, is handled here; taps on other positions do nothing in
        // this listener.
        mAdapter!!.setOnItemClickListener { _, _, position ->
            if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) return@setOnItemClickListener
            // 第一项为拍照入口
            if (position == 0) {
                val mSelectedImageList = mAdapter?.mSelectedImageList
                // The device check runs before the limit check, so these devices get the
                // unsupported toast even when under the limit.
                if (HandWritingViewHelper.isSpecialDevice()) {
                    ToastUtils.showShort("暂不支持拍照")
                    return@setOnItemClickListener
                }
                // Equality with the limit blocks the camera, e.g. with a maximum of 3 and 3
                // selected.
                if (mSelectedImageList?.size == mMaxUploadNum){
                    ToastUtils.showShort("最多可选${mMaxUploadNum}张图片")
                } else {
                    takePhoto()
                }
            }
        }
        mAdapter!!.addChildClickViewIds(R.id.fl_select_click_area)
        mAdapter!!.setOnItemChildClickListener { _, _, _ ->
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading after a capture lets a newly scanned photo appear in the grid.
        if (isBackFromCrop) {
            HLog.d(TAG, "重新加载。。。")
            mViewModel?.loadImage(this)
            isBackFromCrop = false
        }
    }
    private fun takePhoto() {
        try {
            // The FileProvider uri with authority "<package>.provider" lets the camera app write
            // to this private file; if any step throws, the error is only printed and no camera is
            // launched.
            val file = IMGFileUtils.createCameraFile(".JPG")
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val photoUri = FileProvider.getUriForFile(this, "$packageName.provider", file)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            startActivityForResult(intent, 10001)

            imagePath = file.path
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 初始化，加载全部图片的list
     */
    private fun initSelectUploadQuestionList(localImageList: List<String>?): MutableList<String> {
        // Index 0 is an empty-string placeholder for the camera tile, and paths whose file no
        // longer exists are dropped. For example, 5 paths with 1 missing give a 5-item list and a
        // logged count of 4; a null input gives only the placeholder.
        val questionList: MutableList<String> = mutableListOf()
        //默认第一条的那个msg相机
        questionList.add("")
        localImageList?.forEach {
            if (XHFileUtil.isFileExists(it)) {
                questionList.add(it)
            }
        }
        // Subtracting 1 leaves the camera placeholder out of the logged count.
        HLog.d(TAG, "加载的图片：${questionList.size - 1}")
        return questionList
    }

    private fun initListener() {
        // The view model is scoped to this activity, so it survives configuration changes.
        mViewModel = ViewModelProvider(this).get(SelectUploadViewModel::class.java)
        mBtnClose!!.setOnClickListener(this)
        mBtnCancel!!.setOnClickListener(this)
        mBtnNext!!.setOnClickListener(this)
        mTvTitle!!.setOnClickListener(this)

        mViewModel?.loadImage(this)

        //加载图集
        mViewModel?.loadCompleteResult?.observe(this, Observer {
            // With no folders, the grid shows only the camera tile and no folder fragment is
            // created, so tapping the title does nothing.
            if (it == null || it.size == 0) {
                Log.d(TAG, "initListener: 图库没有图")
                mAdapter?.setList(initSelectUploadQuestionList(null))
            } else {
                Log.d(TAG, "initListener: 图库有图")
                //取第一个文件夹的图片
                mAdapter?.setList(initSelectUploadQuestionList(it[0].localImageList))
                bindFolder(it)
            }
        })

    }


    private fun bindFolder(folders: MutableList<ImageFolderInfo>) {
        // The fragment is built once, and later loads only refresh its folder list, so its
        // callbacks are not reattached.
        if (mImageFolderFragment == null) {
            mImageFolderFragment = ImageFolderFragment()
            // The folder argument is ignored; only that folder's image paths rebuild the grid,
            // again behind the camera placeholder.
            mImageFolderFragment!!.onFolderClick = { _, folderImages ->
                mImageFolderFragment?.dismiss()
                mAdapter?.setList(
                    initSelectUploadQuestionList(
                        folderImages
                    )
                )
            }
            mImageFolderFragment!!.onDismiss = {
            }
        }
        mImageFolderFragment?.setFolderList(folders)
    }

    override fun onClick(v: View?) {
        // A single quick-click guard covers every button, so rapid taps across different buttons
        // are also dropped.
        if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) return
        when (v?.id) {
            R.id.btn_close, R.id.btn_cancel -> finish()
            // The title opens the folder picker once the gallery has loaded.
            R.id.tv_title -> mImageFolderFragment?.show(supportFragmentManager, TAG)
            R.id.btn_next -> {
                // The network check comes before the selection check, so when offline the
                // empty-selection toast is never shown.
                if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) return
                if (mAdapter?.mSelectedImageList?.isEmpty() == true) {
                    showToast("请至少选择一条传题素材")
                } else {
                    jump2CropActivity()
                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a cancelled camera request returns early; a non-OK crop result still falls through
        // to the branch below.
        if (resultCode != Activity.RESULT_OK) {
            when (requestCode) {
                10001 -> {
                    ToastUtils.showShort("取消")
                    return
                }
            }
        }

        when (requestCode) {
            10001 -> {
                // The scan broadcast adds the new photo to the media store before the gallery
                // reloads in onResume.
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(imagePath))))
                // If the adapter has no list yet, a new one is created and assigned back below.
                val mSelectedImageList = mAdapter?.mSelectedImageList?:mutableListOf()
                mSelectedImageList.add(imagePath)
                HLog.d(TAG, "从相机返回：  path :$imagePath 已经选择的图片: ${mSelectedImageList.size}")
                mAdapter?.mSelectedImageList = mSelectedImageList
                mAdapter?.notifyDataSetChanged()
                isBackFromCrop = true
            }
            // This branch runs whatever the result code was.
            ImageCropActivity.REQUEST_CODE -> {
                HLog.d(TAG, "从裁剪界面返回")
                isBackFromCrop = true
                if (data != null) {
                    // 返回时，把选中的图片返回来
                    val selectedImages = data.getStringArrayListExtra(SELECTED_IMAGE_PATH)
                    // Replaces the selection with the paths the crop screen returned; a missing
                    // extra leaves an empty selection.
                    mAdapter?.mSelectedImageList = ArrayList<String>().apply {
                        selectedImages?.let {
                            this.addAll(it)
                        }
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Key of the path list read from the crop screen's result.
         */
        const val SELECTED_IMAGE_PATH = "selected"
        /**
         * Key of the path list put inside the "bundle" extra sent to the crop screen.
         */
        const val NEED_CROP_IMAGE_PATH = "image_path"
        /**
         * Same literal as the extra read in initView for the upload limit.
         */
        const val REMAIN_MAX_UPLOAD_NUM = "remain_max_upload_num"

        private const val TAG = "SelectUploadActivity"
    }

    override fun onMsgEvent(action: String?, any: Any?) {
        super.onMsgEvent(action, any)
        // Closes the picker once an upload succeeds elsewhere.
        if (action == CommonConstant.ACTION_TEA_UPLOAD_IMAGE_SUCCESS) {
            finish()
        }
    }
    /**
     * 跳转到图片切割界面
     */
    private fun jump2CropActivity() {
        val mSelectImageList = mAdapter?.mSelectedImageList
        if (Utils.isListEmpty(mSelectImageList)) {
            ToastUtils.showShort("请先选择图片!")
            return
        }
        // The !! holds because the empty check above returns on a null or empty list.
        startActivityCropForResult(mSelectImageList!!)
    }
    private fun startActivityCropForResult(selectedImageList: MutableList<String>) {
        // The paths are copied into an ArrayList because putStringArrayList accepts only that
        // type.
        val bundle = Bundle().apply {
            val images = arrayListOf<String>().apply {
                addAll(selectedImageList)
            }
            putStringArrayList(
                NEED_CROP_IMAGE_PATH,
                images
            )
        }
        // The ids travel as top-level extras, while the image paths travel inside the nested
        // "bundle" extra.
        val intent = Intent().apply {
            putExtra("bundle", bundle)
            putExtra("answerRoomId", mAnswerRoomId)
            putExtra("taskId", mTaskId)
        }
        XHActivityUtil.startActivityForResult(this, ImageCropActivity::class.java, intent, ImageCropActivity.REQUEST_CODE)
    }
}
