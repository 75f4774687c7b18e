/*
 * Wraps the app's HTTP calls for subjects, grades, books, answer rooms, tasks, topics, tags and
 * messages, and turns each server reply into success and failure lambdas supplied by the caller.
 * Each method builds a path from UserBasicsBean.mUserId and the given ids, sends it through
 * HttpBusinessBaseReq, and wraps failures as BaseResBean(code, msg). Three pieces of state are
 * shared across calls. getStage stores resGrade, which getGrade later reads, so grades can only be
 * resolved after a getStage success. getTopicList and getTags store tags, which the tag lookup
 * helpers read and modify, and getBooks fills bookMap per subject and grade pair.
 */
package com.xh.wronganswer.home

import com.xh.common.base.BaseResBean
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.http.BaseRequestCallBack
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.common.util.ToastUtils
import com.xh.wronganswer.base.HttpRequestUrl
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.base.UserRoleConfig
import com.xh.wronganswer.home.model.CheckTopicBean
import com.xh.wronganswer.home.model.ResBook
import com.xh.wronganswer.home.model.ResCreateTask
import com.xh.wronganswer.home.model.ResGrade
import com.xh.wronganswer.home.model.ResInt
import com.xh.wronganswer.home.model.ResRooms
import com.xh.wronganswer.home.model.ResSubject
import com.xh.wronganswer.home.model.ResTags
import com.xh.wronganswer.home.model.ResTask
import com.xh.wronganswer.home.model.ResTaskList
import com.xh.wronganswer.home.model.ResTopic
import com.xh.wronganswer.home.model.ResUnreadMsg
import com.xh.wronganswer.home.model.SelectItem
import com.xh.wronganswer.home.model.SubjectInfo
import com.xh.wronganswer.home.model.TaskInfo
import com.xh.wronganswer.utils.MyUtils
import com.xh.wronganswermodule.R

/**
 * As an object this is one process-wide instance, so the cached fields below are shared by every
 * screen that calls into it.
 */
object HomeModel {
    /**
     * Holds the last ResGrade returned by a successful getStage request. It stays null until then,
     * and while it is null getGrade always returns an empty list.
     */
    private var resGrade: ResGrade? = null
    /**
     * Holds the last tag list from getTags, or from getTopicList when its response carries
     * taskTagRes. Each store replaces the whole list rather than merging into it.
     */
    private var tags: ArrayList<ResTags.Data>? = null

    /**
     *  获取所有学科
     */
    fun getAllSubject(onSuccess: (ResSubject) -> Unit, onFailed: (BaseResBean) -> Unit) {
        // The response is passed straight through without checking its data; only transport or
        // server failures reach onFailed.
        HttpBusinessBaseReq.request("get", "/api/v1/user/getAllSubject",
            null,
            object : BaseRequestCallBack<ResSubject>() {
                override fun successCallBack(t: ResSubject) {
                    onSuccess(t)
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    onFailed(BaseResBean(code, msg))
                }
            })
    }

    /**
     *  根据选择的学科得到它们的分类的集合
     */
    fun getGrade(types: List<SelectItem>, onSuccess: (MutableList<SelectItem>) -> Unit) {
        // No request is sent here. For each selected type, every cached grade group whose
        // gradeType equals the item's id (parsed with toInt) adds all of its grades, in the order
        // of types.
        val resGrades = mutableListOf<SelectItem>()
        types.forEach {
            // A type that appears twice in types adds its grades twice, because the list is not
            // de-duplicated.
            resGrade?.data?.forEach { data ->
                if (data.gradeType == it.id.toInt()) {
                    data.gradeResList.forEach {
                        resGrades.add(SelectItem(it.gradeId.toString(), it.gradeName))
                    }
                }
            }
        }
        // The callback runs synchronously on the caller's thread.
        onSuccess(resGrades)
    }

    /**
     *  根据选择的学科id集合得到学段数据
     */
    fun getStage(
        subjectIds: List<SelectItem>,
        onSuccess: (ResGrade) -> Unit,
        onFailed: (BaseResBean) -> Unit
    ) {
        // An empty selection returns an empty ResGrade without sending a request, and resGrade
        // keeps whatever it held before.
        if (subjectIds.isEmpty()) {
            val grade = ResGrade()
            grade.data = arrayListOf()
            onSuccess(grade)
            return
        }
        // The ids are joined with a leading comma that substring(1) later drops. For example, ids
        // 3 and 7 give ",3,7", which is sent as "3,7". The query key is sent exactly as written in
        // the URL.
        val builder = StringBuilder()
        subjectIds.forEach {
            builder.append(",").append(it.id)
        }
        HttpBusinessBaseReq.request(
            "get",
            "/api/v1/user/getGradeBySubjects?subjetIds=${
                builder.substring(
                    1
                )
            }",
            null,
            object : BaseRequestCallBack<ResGrade>() {
                override fun successCallBack(t: ResGrade) {
                    // The cache is stored before onSuccess runs, so a getGrade call made from
                    // inside the callback already sees the new data.
                    resGrade = t
                    onSuccess(t)
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    onFailed(BaseResBean(code, msg))
                }
            })
    }

    /**
     *  根据选择的学科id和分类id得到书本数据
     */
    private val bookMap = mutableMapOf<String, ResBook>()
    /**
     * Looks up the "subjectId_gradeId" key first; for example, subject 2 and grade 5 use "2_5". On
     * a miss it calls requestSync, and getBooks checks isAllSuccess straight after each call, so
     * it depends on the callback having already run by then.
     */
    private fun getBook(
        subjectId: String,
        gradeId: String,
        onSuccess: (Any) -> Unit,
        onFailed: (BaseResBean) -> Unit
    ) {
        // A cache hit calls onSuccess immediately with no network call.
        val bookCache = bookMap[subjectId + "_" + gradeId]
        if (bookCache != null) {
            onSuccess(bookCache)
            return
        }
        HttpBusinessBaseReq.requestSync(
            "get",
            "/api/v1/user/getBookBySubjectAndGrade?subject=$subjectId&grade=$gradeId",
            null,
            object : BaseRequestCallBack<ResBook>() {
                override fun successCallBack(t: ResBook) {
                    // Only successes are cached. A failed pair is requested again on the next
                    // call.
                    bookMap[subjectId + "_" + gradeId] = t
                    onSuccess(t)
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    onFailed(BaseResBean(code, msg))
                }
            })
    }

    /**
     * Fetches books for every subject × grade pair; for example, 2 subjects and 3 grades give 6
     * lookups. Results are merged into a set, so a book returned for several pairs appears once
     * according to ResBook.Data equality.
     */
    fun getBooks(
        subjectIds: List<SelectItem>,
        gradeIds: List<SelectItem>,
        onSuccess: (Set<ResBook.Data>) -> Unit,
        onFailed: (BaseResBean) -> Unit
    ) {
        // The set is filled from inside the getBook callbacks. It is read only after the loop,
        // once every lookup has finished or the loop has stopped.
        val set = mutableSetOf<ResBook.Data>()
        if (subjectIds.isNotEmpty() && gradeIds.isNotEmpty()) {
            // Requests run one after another on MyUtils.singleTask rather than on the calling
            // thread. When both lists are non-empty, onSuccess and onFailed are therefore called
            // from that task.
            MyUtils.singleTask.submit {
                var isAllSuccess = true
                // Stop requesting the remaining books as soon as one request fails
                outer@ for (subject in subjectIds) {
                    for (grade in gradeIds) {
                        // A response with null data adds nothing and still counts as a success.
                        getBook(subject.id, grade.id, {
                            (it as ResBook).data?.let {
                                set.addAll(it)
                            }
                        }, {
                            // onFailed is called at most once, because the loop stops right after
                            // the first failure. onSuccess is then never called.
                            isAllSuccess = false
                            onFailed(it)
                        })
                        if (!isAllSuccess) {
                            break@outer
                        }
                    }
                }
                // Only when every pair succeeded does the caller get the merged set.
                if (isAllSuccess) {
                    onSuccess(set)
                }
            }
        } else {
            // If either list is empty, an empty set is returned at once on the caller's thread.
            onSuccess(set)
        }
    }

    /**
     *  根据筛选条件获取练习册数据
     */
    fun getRooms(
        page: Int,
        info: SubjectInfo,
        onSuccess: (Any) -> Unit,
        onFailed: (BaseResBean) -> Unit
    ) {
        // The path depends on the role: teachers list the rooms they own, and everyone else uses
        // the student path for the same user id.
        val url = if (UserRoleConfig.isOwnerTeacher()) {
            "/api/v1/pub/teachers/${UserBasicsBean.mUserId}/myRooms"
        } else {
            "/api/v1/pub/students/${UserBasicsBean.mUserId}/myRooms"
        }
        // Each filter list is joined the same way as in getStage. An empty list sends an empty
        // value; for example, stageList with ids 1 and 4 gives stageIdsStr=1,4.
        val subject = StringBuilder()
        val stage = StringBuilder()
        val term = StringBuilder()
        val book = StringBuilder()
        info.subjectList.forEach {
            subject.append(",").append(it.id)
        }
        info.stageList.forEach {
            stage.append(",").append(it.id)
        }
        info.gradeList.forEach {
            term.append(",").append(it.id)
        }
        info.bookList.forEach {
            book.append(",").append(it.id)
        }
        // The page size is fixed at 20. gradeList is sent as termIdsStr and stageList as
        // stageIdsStr. qaRoomName, studentName and teacherName are always sent empty.
        HttpBusinessBaseReq.request("get", url + "?page=$page&size=20&bookVersionsStr=${if (book.isNotEmpty()) book.substring(1) else ""}&qaRoomName=&stageIdsStr=${if (stage.isNotEmpty()) stage.substring(1) else ""}&studentName=&subjectsStr=${if (subject.isNotEmpty()) subject.substring(1) else ""}&teacherName=&termIdsStr=${if (term.isNotEmpty()) term.substring(1) else ""}",
            null,
            object : BaseRequestCallBack<ResRooms>() {
                override fun successCallBack(t: ResRooms) {
                    onSuccess(t)
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    // The failure is shown to the user as a toast before being passed on, so
                    // callers should not show the same message again.
                    ToastUtils.showShort(msg)
                    onFailed(BaseResBean(code, msg))
                }
            })
    }

    /**
     *  获取邀请消息数量
     */
    fun getInviteMsgCount(onSuccess: (Any) -> Unit, onFailed: (BaseResBean) -> Unit) {
        HttpBusinessBaseReq.request(
            "get",
            "/api/v1/pub/users/${UserBasicsBean.mUserId}/messages/count",
            null,
            object : BaseRequestCallBack<ResInt>() {
                override fun successCallBack(t: ResInt) {
                    // Only the count inside the response is passed on, not the wrapper object.
                    onSuccess(t.data)
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    onFailed(BaseResBean(code, msg))
                }
            })
    }

    /**
     *  上传学生作答的记录
     */
    fun uploadStuAnswer(
        roomId: Long,
        curTaskId: Int,
        param: String,
        onSuccess: (BaseResBean) -> Unit,
        onFailed: (BaseResBean) -> Unit
    ) {
        // param is posted unchanged as the request body. The caller must have already serialized
        // it.
        HttpBusinessBaseReq.request(
            "post",
            "/api/v1/answerRoom/$roomId/stu/${UserBasicsBean.mUserId}/task/$curTaskId/topic",
            param,
            object : BaseRequestCallBack<BaseResBean>() {
                override fun successCallBack(t: BaseResBean) {
                    onSuccess(t)
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    onFailed(BaseResBean(code, msg))
                }
            })
    }

    /**
     *  创建一条任务
     */
    fun createTask(
        isModify: Boolean,
        roomId: Long,
        param: TaskInfo,
        onSuccess: (Any) -> Unit,
        onFailed: (BaseResBean) -> Unit
    ) {
        // The same path serves both cases: put updates an existing task when isModify is true,
        // otherwise post creates one.
        HttpBusinessBaseReq.request(
            if (isModify) "put" else "post",
            "/api/v1/task/users/${UserBasicsBean.mUserId}/room/$roomId/task",
            param,object :BaseRequestCallBack<ResCreateTask>(){
                override fun successCallBack(t: ResCreateTask) {
                    onSuccess(t)
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    onFailed(BaseResBean(code,msg))
                }

            }
        )
    }

    /**
     *  创建作业获取最后一条作业的看回答信息
     */
    fun getLastTask(roomId: Long, onSuccess: (TaskInfo) -> Unit, onFailed:(BaseResBean)->Unit) {
        // Takes a nullable response. A null body or null data is treated as a failure, so
        // onSuccess always receives a non-null TaskInfo.
        HttpBusinessBaseReq.request("get", "/api/v1/task/users/${UserBasicsBean.mUserId}/room/$roomId/recent_task", null, object :BaseRequestCallBack<ResTask>(){
            override fun successCallBack(t: ResTask?) {
                if (t?.data==null){
                    // Falls back to code 0 and a fixed message when the body itself is missing.
                    // Routing through failedCallBack means the toast and onFailed still happen.
                    failedCallBack(t?.code ?: 0,t?.msg?:"数据异常")
                }else{
                    onSuccess(t.data)
                }
            }

            override fun failedCallBack(code: Int, msg: String?) {
                ToastUtils.showShort(msg)
                onFailed(BaseResBean(code,msg))
            }
        })
    }

    /**
     *  获取当前练习册的作业列表
     */
    fun getTaskList(page:Int,roomId: Long,onSuccess: (ResTaskList) -> Unit, onFailed: (BaseResBean) -> Unit) {
        // Uses the same fixed page size of 20 as getRooms; page is passed through unchanged.
        HttpBusinessBaseReq.request("get", "/api/v1/task/users/${UserBasicsBean.mUserId}/room/$roomId/tasks?size=20&page=$page",null,object :BaseRequestCallBack<ResTaskList>(){
            override fun successCallBack(t: ResTaskList) {
                onSuccess(t)
            }

            override fun failedCallBack(code: Int, msg: String?) {
                ToastUtils.showShort(msg)
                onFailed(BaseResBean(code,msg))
            }
        })
    }

    /**
     *  获取所有题目的列表
     */
    fun getTopicList(roomId: Long, taskId: Int, stuId: Int? = null, type:Int?=null,onSuccess: (ResTopic) -> Unit, onFailed: (BaseResBean) -> Unit) {
        // The role is checked again below to choose the parameter key.
        val url = if (UserRoleConfig.isStu()) {
            "/api/v1/answerRoom/$roomId/stu/${UserBasicsBean.mUserId}/task/$taskId/topic"
        } else{
            "/api/v1/answerRoom/$roomId/teacher/${UserBasicsBean.mUserId}/task/$taskId/topic"
        }
        val params = mutableMapOf<String,Any>()
        stuId?.let {
            // The same id goes under "userId" for the student role and under "stuId" otherwise. A
            // null stuId or null type leaves that key out.
            if(UserRoleConfig.isStu()) params.put("userId",stuId) else params.put("stuId",stuId)
        }
        type?.let {
            params.put("type",type)
        }
        HttpBusinessBaseReq.request("get",url,params,object : BaseRequestCallBack<ResTopic>(){
            override fun successCallBack(t: ResTopic) {
                // If taskTagRes is null, the earlier tag list stays cached.
                t.data.taskTagRes?.let {
                    tags = it
                }
                onSuccess(t)
            }

            override fun failedCallBack(code: Int, msg: String?) {
                onFailed(BaseResBean(code,msg))
            }
        })
    }

    /**
     *  教师添加自己的标签
     */
    fun tagTopic(roomId: Long,taskId: Long,value:String,onSuccess: (Any) -> Unit, onFailed: (BaseResBean) -> Unit) {
        // Posts opt 1 with the placeholder topic list [0] and the tag text in value.
        val url = "/api/v1/answerRoom/$roomId/teacher/${UserBasicsBean.mUserId}/task/$taskId/topic"
        val param = mapOf("opt" to 1,"topicIds" to listOf(0),"value" to value)
        // The progress dialog is shown before the request and hidden in both callbacks. Any new
        // exit path must hide it as well.
        CommonDialogHelper.getInstance().showProgress(true)
        HttpBusinessBaseReq.request("post",url,param,object : BaseRequestCallBack<BaseResBean>(){
            override fun successCallBack(t: BaseResBean) {
                CommonDialogHelper.getInstance().hideProgress()
                onSuccess(t)
            }

            override fun failedCallBack(code: Int, msg: String?) {
                CommonDialogHelper.getInstance().hideProgress()
                onFailed(BaseResBean(code,msg))
            }
        })
    }

    /**
     *  教师对错题打回
     */
    fun dahui(roomId: Long,taskId: Long,ids:List<Long>,onSuccess: (Any) -> Unit, onFailed: ((BaseResBean) -> Unit)?=null) {
        val url = "/api/v1/answerRoom/$roomId/teacher/${UserBasicsBean.mUserId}/task/$taskId/topic"
        // Posts opt 3 with value "1" for all selected topic ids in a single request.
        val map = mapOf("opt" to 3,"topicIds" to ids,"value" to "1")
        CommonDialogHelper.getInstance().showProgress(true)
        HttpBusinessBaseReq.request("post",url,map,object : BaseRequestCallBack<BaseResBean>(){
            override fun successCallBack(t: BaseResBean) {
                CommonDialogHelper.getInstance().hideProgress()
                onSuccess(t)
            }

            override fun failedCallBack(code: Int, msg: String?) {
                CommonDialogHelper.getInstance().hideProgress()
                ToastUtils.showShort(msg)
                // onFailed is optional, so a caller can rely on the toast alone.
                onFailed?.invoke(BaseResBean(code,msg))
            }
        })

    }

    /**
     *  根据标签id获取标签名称
     */
    fun getTagName(tagId: Int): String {
        // Returns an empty string both when tags were never loaded and when the id is not in the
        // list.
        val data = tags?.firstOrNull {
            it.id==tagId
        }
        return data?.name?:""
    }

    /**
     * Renames the cached entry in place, so later getTagName calls return the new name. If no
     * entry matches, the call does nothing.
     */
    fun modifyTagName(tagId: Int,name: String) {
        tags?.firstOrNull {
            it.id==tagId
        }?.name = name
    }

    /**
     *  根据标签id获取当前标签的下标位置
     */
    fun getTagIndex(tagId: Int): Int {
        // Returns the zero-based position, or -1 when tags are not loaded or the id is unknown.
        var index = 0
        // The counter runs ahead of the match. For example, with ids [4, 9, 2] and tagId 9, index
        // reaches 2 on the second element and 1 is returned.
        tags?.forEach {
            index++
            if (it.id==tagId)return index-1
        }
        return -1
    }

    /**
     *  获取作业对应的标签数据
     */
    fun getTags(taskId: Int,onSuccess: (Any) -> Unit, onFailed: (BaseResBean) -> Unit) {
        // Replaces the cached tags with this task's tags before handing the same list to the
        // caller.
        HttpBusinessBaseReq.request("get","/api/v1/tag/task/$taskId/tag",null,object :BaseRequestCallBack<ResTags>(){
            override fun successCallBack(t: ResTags) {
                tags = t.data
                onSuccess(t.data)
            }

            override fun failedCallBack(code: Int, msg: String?) {
                ToastUtils.showShort(msg)
                onFailed(BaseResBean(code,msg))
            }
        })
    }

    /**
     *  获取作业详细数据
     */
    fun getTaskInfo(roomId: Long,taskId: Long,onSuccess: (TaskInfo) -> Unit, onFailed: (BaseResBean) -> Unit) {
        HttpBusinessBaseReq.request("get","/api/v1/task/users/${UserBasicsBean.mUserId}/room/$roomId/task/$taskId",null,object :BaseRequestCallBack<ResTask>(){
            override fun successCallBack(t: ResTask) {
                // A reply with no data is re-routed to failure using the server's own code and
                // message.
                if (t.data==null){
                    failedCallBack(t.code,t.msg)
                }else{
                    onSuccess(t.data)
                }
            }

            override fun failedCallBack(code: Int, msg: String?) {
                ToastUtils.showShort(msg)
                onFailed(BaseResBean(code,msg))
            }
        })
    }

    /**
     *  删除错题
     */
    fun deleteTopic(roomId: Long,taskId: Long,topicId:Long,onSuccess: (Any) -> Unit, onFailed: (BaseResBean) -> Unit) {
        // Deletes through the student path for the current user. The progress dialog is hidden on
        // either outcome.
        val url = "/api/v1/answerRoom/$roomId/stu/${UserBasicsBean.mUserId}/task/$taskId/topic/$topicId"
        CommonDialogHelper.getInstance().showProgress(true)
        HttpBusinessBaseReq.request("delete",url,null,object : BaseRequestCallBack<BaseResBean>(){
            override fun successCallBack(t: BaseResBean) {
                CommonDialogHelper.getInstance().hideProgress()
                onSuccess(t)
            }

            override fun failedCallBack(code: Int, msg: String?) {
                CommonDialogHelper.getInstance().hideProgress()
                ToastUtils.showShort(msg)
                onFailed(BaseResBean(code,msg))
            }

        })
    }

    /**
     *  获取作业还可以提交多少个题目
     */
    fun getSubmitNum(roomId:Long,taskId: Long, onSuccess: (Int) -> Unit ) {
        // No failure callback exists, so callers learn of a failure only through the toast and
        // never get onSuccess.
        val url = "/api/v1/answerRoom/$roomId/stu/${UserBasicsBean.mUserId}/task/$taskId/topic/check"
        CommonDialogHelper.getInstance().showProgress(true)
        HttpBusinessBaseReq.request("get",url,null,object : BaseRequestCallBack<CheckTopicBean>(){
            override fun successCallBack(t: CheckTopicBean) {
                CommonDialogHelper.getInstance().hideProgress()
                // Missing data or a remaining count of 0 or less is turned into a failure with
                // code 0 and a fixed message. onSuccess only ever receives a positive number; for
                // example, 3 remaining gives onSuccess(3), and 0 gives only the toast.
                if (t.data==null||t.data.topicRemainNumber<=0){
                    failedCallBack(0,"已达教师设置的最多交题数量")
                }else{
                    onSuccess(t.data.topicRemainNumber)
                }
            }

            override fun failedCallBack(code: Int, msg: String?) {
                CommonDialogHelper.getInstance().hideProgress()
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     *  将未读标识变成已读
     */
    fun markRead(msgTypes: List<Int>, roomId:Long,taskId: Long?=null,topicId:Long?=null,microCourseId:Long?=null, onSuccess: ((Any) -> Unit)?=null) {
        // taskId, topicId and microCourseId become one-element lists when given and null values
        // when omitted. The room is always sent as a single-element list.
        HttpBusinessBaseReq.request("post","/api/v2/messages/read",mapOf(
            "type" to msgTypes,
            "qaRoomIds" to listOf(roomId),
            "taskIds" to taskId?.let { listOf(it) },
            "topicIds" to topicId?.let { listOf(it) },
            "userId" to UserBasicsBean.mUserId,
            "microCourseIds" to microCourseId?.let {
                listOf(it)
            }
        ),object :BaseRequestCallBack<BaseResBean>(){
            override fun successCallBack(t: BaseResBean) {
                // The caller receives the constant 0, not the server response.
                onSuccess?.invoke(0)
            }

            override fun failedCallBack(code: Int, msg: String?) {
                // Failures are only shown as a toast, and the caller gets no callback.
                ToastUtils.showShort(msg)
            }

        })
    }

    /**
     *  获取消息数量
     */
    fun getMsgCount(type: Int, msgTypes: String?=null,
                    roomId: String?=null, taskId: String?=null,
                    topicId: String?=null, onSuccess: (ResUnreadMsg.Data) -> Unit, onFailed: (BaseResBean) -> Unit) {
        // The ids are passed as already-joined strings, unchanged. Omitted ones stay as null
        // values in the parameter map.
        HttpBusinessBaseReq.request(
            "get",
            "/api/v2/pub/users/${UserBasicsBean.mUserId}/messages/count",
            mapOf(
                "messageTypes" to msgTypes,
                "qaRoomIds" to roomId,
                "taskIds" to taskId,
                "topicIds" to topicId,
                "type" to type
            ),
            object :BaseRequestCallBack<ResUnreadMsg>(){
            override fun successCallBack(t: ResUnreadMsg) {
                onSuccess(t.data)
            }

            override fun failedCallBack(code: Int, msg: String?) {
                onFailed(BaseResBean(code,msg))
            }

        })
    }

    fun openOrCloseTask(isOpen: Boolean,taskId: Long,successInvoke:(BaseResBean)->Unit){
        // For example, taskId 12 with isOpen true gives VERSION_CODE_V1 + "/task/12/open".
        val url = "${HttpRequestUrl.VERSION_CODE_V1}/task/$taskId${if (isOpen) "/open" else "/close"}"
        CommonDialogHelper.getInstance().showProgress(true)
        HttpBusinessBaseReq.request("post",url,null,object :BaseRequestCallBack<BaseResBean>(){
            override fun successCallBack(baseResBean: BaseResBean) {
                CommonDialogHelper.getInstance().hideProgress()
                // A reply that arrives but carries a code other than 200 is routed to
                // failedCallBack with code 0. The result is only a toast, and successInvoke is not
                // called.
                if (baseResBean.code==200){
                    successInvoke(baseResBean)
                }else{
                    failedCallBack(0,baseResBean.msg)
                }
            }

            override fun failedCallBack(code: Int, msg: String?) {
                CommonDialogHelper.getInstance().hideProgress()
                ToastUtils.showShort(msg)
            }

        })
    }

    var submitListener:SubmitListener?=null

    /**
     * Maps indexes 0 to 3 to four fixed backgrounds. Any other value, including the -1 that
     * getTagIndex returns for an unknown tag, gets the fallback drawable.
     */
    fun getCategoryBgId(index: Int)=when(index){
        0-> R.drawable.shape_category_icon_e14e90
        1-> R.drawable.shape_category_icon_df9d2e
        2-> R.drawable.shape_category_icon_b752e9
        3-> R.drawable.shape_category_icon_41cd53
        else-> R.drawable.cuotiweixuanzhong_icon
    }
}
