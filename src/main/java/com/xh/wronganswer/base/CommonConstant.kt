package com.xh.wronganswer.base

/** 公共的常量类*/
object CommonConstant {
    //spkey  搜索到上一页某个wronganswer的id
    var MMKV_KEY_ID = "wrongAnswerId"

    //房间的ID
    var ROOM_ID = "room_id"
    /**
     * These are mutable vars, not constants. Any reassignment changes the key for every reader and
     * writer.
     */
    var ROOM_STATUS = "room_status"

    var CWP_LOCAL_PATH = "cwp_local_path"
    var CWP_ONLINE_URL = "cwp_online_url"
    var CWP_COURSE_ID = "cwp_course_id"
    /**
     * This is a separate key from CWP_COURSE_ID, used for MMKV storage rather than passing between
     * screens.
     */
    var MMKV_CWP_COURSE_ID = "mmkv_cwp_course_id"
    var CWP_TYPE = "cwp_type"

    //监听房间成员 的 更新
    var ACTION_ROOM_MEMBER_UPDATE = "action_room_member_update"
    //监听房间设置 的 更新
    var ACTION_ROOM_SETTING_UPDATE = "action_room_setting_update"
    //监听学生提交成功 的 更新
    var ACTION_STU_SUBMIT_SUCCESS = "ACTION_STU_SUBMIT_SUCCESS"
    //刷新房间列表界面
    var ACTION_REFRESH_ROOM_LIST = "ACTION_REFRESH_ROOM_LIST"

    //刷新任务列表界面
    var ACTION_REFRESH_TASK_LIST = "ACTION_REFRESH_TASK_LIST"
    //关闭房间
    var ACTION_ROOM_DISMISS = "action_dismiss_room"
    //房间创建成功
    var CRATE_ROOM_SUCESS_ACTION = "create_room_scuess"
    //开始录制pdf
    var START_RECORD_PDF_ACTION = "start_record_pdf_action"
    //开始录制cwp
    var START_RECORD_CWP_ACTION = "start_record_cwp_action"

    /**
     * Action name. A sender and its listener must use this same string.
     */
    var CREATE_LIVE_PREPARE_TASK_FINISH = "create_live_prepare_task_finish"

    //通知list更新同意请求
    var MSG_LIST_AGREE_UPDATE = "msg_list_agree_update"

    //上传课程的浏览时长
    var ACTION_UPLOAD_COURSE_VIEW_TIME = "action_upload_course_view_time"

    //老师的消息推送 的 更新
    var ACTION_TEA_MSG_NEW = "action_tea_msg_new"

    //消息推送 的 更新
    var ACTION_MSG_NEW = "action_msg_new"

    //老师上传图片成功
    var ACTION_TEA_UPLOAD_IMAGE_SUCCESS = "action_tea_upload_image_success"


    /**
     * Each room moves through these lifecycle stages, ending in HISTORY.
     */
    enum class RoomStatus{
        CREATE, //未开课
        UPDATE, //编辑中
        TEA_VIEW,//老师进入房间
        STU_VIEW,  //学生进入房间
        HISTORY; //房间变为历史房间
    }

}
