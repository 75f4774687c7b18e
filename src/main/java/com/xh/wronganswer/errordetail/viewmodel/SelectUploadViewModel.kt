/*
 * Queries the device's external image store for JPEG and PNG files within a size window, groups
 * them by the name of each image's parent directory and publishes the groups through
 * loadCompleteResult. loadImage starts a loader whose finished cursor goes to handlerAllImage.
 * handlerAllImage builds one entry per folder through getImageFolderInfo, appends an entry holding
 * every image, orders the list with sortFolder and sets the LiveData.
 */
package com.xh.wronganswer.errordetail.viewmodel

import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.xh.wronganswer.errordetail.ui.ImageFolderInfo
import com.xh.wronganswer.errordetail.ui.SelectUploadActivity
import com.xh.xhcore.common.util.XHLog
import java.io.File
import java.util.Collections

/**
 * 选取上传图片相关viewmodel
 */
class SelectUploadViewModel : ViewModel() {
    companion object {
        private const val TAG = "SelectUploadViewModel"
    }

    //图片最小显示规则
    private val minImageSize = (5 * 1024).toLong()

    //图片最大显示规则
    private val maxImageSize = (5 * 1024 * 1024).toLong()

    /**
     * The order of these columns matters: index 0 (path) is read for each row, index 2
     * (modification date) sets the sort order and index 3 (size) is filtered in the selection.
     */
    private val IMAGE = arrayOf(
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.DISPLAY_NAME,
        MediaStore.Images.Media.DATE_MODIFIED,
        MediaStore.Images.Media.SIZE
    )

    /**
     * Holds the folder list after each load, including the all-images entry; null means there was
     * no cursor or it had no rows.
     */
    val loadCompleteResult = MutableLiveData<MutableList<ImageFolderInfo>>()

    /**
     * 加载图片
     */
    fun loadImage(activity: SelectUploadActivity) {
        // Loader id 0 is fixed, so a repeated call on the same activity reuses the existing loader
        // rather than creating a new one.
        LoaderManager.getInstance(activity).initLoader(
            0, null,
            object : LoaderManager.LoaderCallbacks<Cursor> {
                override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
                    val selection = IMAGE[3] + " > ? and " + IMAGE[3] + " < ? and " + "(" + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + " = ?) "
                    // The bounds are 5120 and 5242880 bytes, both exclusive because the selection
                    // uses strict comparisons. They are followed by the two accepted MIME types,
                    // in placeholder order.
                    val selectArgs = arrayOf(minImageSize.toString() + "", maxImageSize.toString() + "", "image/jpeg", "image/png")
                    // Rows come newest-modified first, so the first path recorded for any folder,
                    // and for the all-images list, is its most recently modified image.
                    return CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE, selection, selectArgs, IMAGE[2] + " DESC")
                }

                override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
                    handlerAllImage(data)
                }

                override fun onLoaderReset(loader: Loader<Cursor>) {
                    XHLog.d(TAG, "图片查找  onLoaderReset ")
                }
            }
        )
    }

    /**
     * 生成所有图片list
     */
    private fun handlerAllImage(cursor: Cursor?) {
        val mImageFolderInfoList = ArrayList<ImageFolderInfo>()
        // The aggregate entry stays out of mImageFolderInfoList until the loop ends, so
        // getImageFolderInfo never matches it while grouping.
        val imageFolderInfo = ImageFolderInfo()
        val list: MutableList<String> = ArrayList()
        if (cursor == null) {
            loadCompleteResult.value = null
            Log.e("SelectUploadViewModel", "cursor date count is zero")
            return
        }
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val imagePath = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE[0]))
                val info = getImageFolderInfo(imagePath, mImageFolderInfoList)
                //以上语句的作用是将当前图片路径所传递进去，然后返回
                //当前文件夹的info实体类，如果返回的info实体类为空
                //那么则跳出，进行下次图片扫描，否则继续执行
                if (info != null) {
                    if (info.localImageList == null) {
                        info.localImageList = ArrayList()
                    }
                    info.localImageList?.add(imagePath)
                    info.imageCount += 1
                    list.add(imagePath)
                    // Only images that found a folder are counted here, so a path without a parent
                    // is left out of the per-folder counts and the total alike.
                    imageFolderInfo.imageCount += 1
                }
            } while (cursor.moveToNext())
            //加载结束后，得到文件夹集合以及全部图片的集合，然后执行排序操作
            imageFolderInfo.firstImagePath = if (list.isEmpty()) "" else list[0]
            imageFolderInfo.folderName = "全部图片"
            imageFolderInfo.localImageList = list
            mImageFolderInfoList.add(imageFolderInfo)
            //对图片集进行排序
            sortFolder(mImageFolderInfoList)
            loadCompleteResult.value = mImageFolderInfoList
        } else {
            loadCompleteResult.value = null
            Log.e("SelectUploadViewModel", "cursor date count is zero")
        }
    }

    /**
     * 从文件夹集合中区分出当前图片属于哪一个文件夹，
     * 将其归属于哪一个文件夹，即完成了图片的分类
     *
     * @param imagePath 通过当前的图片路径，即可判断该图片属于哪个文件夹
     */
    private fun getImageFolderInfo(
        imagePath: String,
        imageFolderInfoList: MutableList<ImageFolderInfo>
    ): ImageFolderInfo? {
        val parentFile = File(imagePath).parentFile
        if (null == parentFile) {
            return null
        }
        for (imageFolderInfo in imageFolderInfoList) {
            // Folders match by directory name alone, so images from two directories with the same
            // name share one entry, and that entry's folderPath is the first directory seen.
            if (imageFolderInfo.folderName.equals(parentFile.name)) {
                //如果文件夹集合中已经存在当前图片所在的的文件夹的信息类，那么便返回给上级继续操作
                return imageFolderInfo
            }
        }
        //当不存在当前文件夹时
        val folderInfo = ImageFolderInfo()
        folderInfo.folderName = parentFile.name
        folderInfo.folderPath = parentFile.absolutePath
        folderInfo.firstImagePath = imagePath
        imageFolderInfoList.add(folderInfo)
        return folderInfo
    }

    /**
     * 按文件夹中图片的多少进行排序
     */
    private fun sortFolder(imageFolderInfoList: MutableList<ImageFolderInfo>) {
        // Sorts by imageCount, highest first; Collections.sort is stable, so equal counts keep
        // their insertion order. Example: Camera 3 and Screenshots 1 give a total of 4, so the
        // sorted order is 全部图片 (4), Camera (3), Screenshots (1).
        Collections.sort(imageFolderInfoList) { lhs, rhs ->
            if (lhs?.localImageList == null || rhs?.localImageList == null
            ) {
                return@sort 0
            }
            rhs.imageCount.compareTo(lhs.imageCount)
        }
    }

}
