/*
 * Builds REST paths for one task's categories, fetches the category list with a GET and renames a
 * category with a POST, both through the shared business request helper. Each call shows the
 * common progress dialog first and hides it in both the success and failure callbacks. The
 * caller's lambda runs only when the response code is 200; failures are only logged, so callers
 * never hear about them.
 */
package com.xh.wronganswer.errordetail.request

import android.util.Log
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.http.BaseRequestCallBack
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.common.log.HLog
import com.xh.networkclient.HttpRequest
import com.xh.wronganswer.base.BaseResultBean
import com.xh.wronganswer.base.HttpRequestUrl
import java.util.Locale

/**
 * 错题分类相关请求
 */
object RequestCategoryHelper {

    internal val TAG = RequestCategoryHelper::class.java.simpleName

    //获取分类列表
    private val GET_CATEGORY_LIST_DATA =
        HttpRequestUrl.VERSION_CODE_V1 + "/tag/task/%s/tag"

    //修改分类名称
    private val POST_MODIFY_CATEGORY_NAME =
        HttpRequestUrl.VERSION_CODE_V1 + "/tag/task/%s/tag/%s"

    /**
     * 获取分类列表
     */
    fun getCategoryListData(taskId: Long, successInvoke: (List<CategoryBean>) -> Unit) {
        // The task id fills the single placeholder, so task 42 gives the V1 prefix plus
        // "/tag/task/42/tag".
        val url = String.format(Locale.getDefault(), GET_CATEGORY_LIST_DATA, taskId)
        Log.d(TAG, "获取分类列表 请求url=${url} ")
        CommonDialogHelper.getInstance().showProgress()
        HttpBusinessBaseReq.baseHttpBusinessRequest(
            "",
            HttpRequest.RequestMethod.GET,
            url,
            null,
            object : BaseRequestCallBack<BaseResultBean<List<CategoryBean>>>() {
                override fun successCallBack(resBean: BaseResultBean<List<CategoryBean>>?) {
                    Log.d(TAG, "获取分类列表 successCallBack: resBean=$resBean")
                    CommonDialogHelper.getInstance().hideProgress()
                    // A null response makes the comparison false. A null data list is also dropped
                    // without calling the lambda.
                    val successFlag = resBean?.code == 200
                    if (successFlag && resBean?.data != null) {
                        successInvoke(resBean.data!!)
                    }
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    CommonDialogHelper.getInstance().hideProgress()
                    HLog.d(TAG, "获取分类列表 failedCallBack: code=$code msg=$msg")

                }
            }
        )
    }

    /**
     * 修改分类名称
     */
    fun postModifyCategoryName(
        taskId: Long,
        tagId: Int,
        reqBean: ModifyCategoryNameReqBean,
        successInvoke: () -> Unit
    ) {
        // The two ids fill the placeholders in order, so task 42 and tag 7 give
        // "/tag/task/42/tag/7" after the prefix.
        val url = String.format(Locale.getDefault(), POST_MODIFY_CATEGORY_NAME, taskId, tagId)
        Log.d(TAG, "修改分类名称 请求url=${url} ")
        CommonDialogHelper.getInstance().showProgress()
        HttpBusinessBaseReq.baseHttpBusinessRequest(
            "",
            HttpRequest.RequestMethod.POST,
            url,
            reqBean,
            object : BaseRequestCallBack<BaseResultBean<Any>>() {
                override fun successCallBack(resBean: BaseResultBean<Any>?) {
                    Log.d(TAG, "修改分类名称 successCallBack: resBean=$resBean")
                    CommonDialogHelper.getInstance().hideProgress()
                    val successFlag = resBean?.code == 200
                    // Only the code is checked here, and the response data is ignored.
                    if (successFlag) {
                        successInvoke.invoke()
                    }
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    CommonDialogHelper.getInstance().hideProgress()
                    HLog.d(TAG, "修改分类名称 failedCallBack: code=$code msg=$msg")
                }

            }
        )
    }


    /**
     * The task id here is a String, while the request methods take it as a Long.
     */
    data class CategoryBean(val id: Int, val name: String, val taskId: String)//分类

    /**
     * Passed as the request body argument of the rename POST.
     */
    data class ModifyCategoryNameReqBean(val name: String)//修改分类请求bean

}
