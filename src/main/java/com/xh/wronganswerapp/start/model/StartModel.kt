/*
 * Loads the signed-in user's profile and, for roles other than student, the subjects they may
 * teach. The results are written into UserBasicsBean, and success or failure is reported to one
 * Boolean callback. getUserInfo builds a role-specific path, sends a GET through the shared
 * business request helper and, on a 200 response, stores avatar, name and teacher abilities.
 * Students finish at that point. Other roles then fetch all subjects and keep only those that
 * match a teacher ability. A non-200 or failed response, at either step, ends with
 * callback(false).
 */
package com.xh.wronganswerapp.start.model

import com.xh.common.http.BaseRequestCallBack
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.common.log.HLog
import com.xh.networkclient.HttpRequest
import com.xh.wronganswer.base.UserBasicsBean
import com.xh.wronganswer.base.UserInfo
import com.xh.wronganswer.base.UserRoleConfig
import com.xh.wronganswer.home.HomeModel
import com.xh.wronganswer.home.model.SelectItem
import com.xh.wronganswerapp.start.presenter.StartPagePresenter
import com.xh.xhcore.common.base.XhBaseApplication
import com.xuehai.provider.utils.CPVDAvatar

class StartModel(var presenter: StartPagePresenter) {
    val TAG = "StartModel"

    fun getUserInfo(callback: (Boolean) -> Unit) {
        // The path ends in "teacher" or "student" according to isTeacher. For example, user id 42
        // as a teacher gives /api/v1/pub/users/42/teacher.
        val url =
            "/api/v1/pub/users/" + UserBasicsBean.mUserId + "/" + if (UserBasicsBean.isTeacher) "teacher" else "student"
        HLog.d(TAG, "用户信息url: $url ")
        HttpBusinessBaseReq.baseHttpBusinessRequest(
            "",
            HttpRequest.RequestMethod.GET,
            url,
            null,
            object : BaseRequestCallBack<UserInfo>() {
                override fun successCallBack(baseResBean: UserInfo?) {
                    if (baseResBean != null && baseResBean.code == 200) {
                        UserBasicsBean.avator = baseResBean.data?.avatar
                        // A missing or empty server avatar falls back to the local avatar path
                        // from CPVDAvatar.
                        if (UserBasicsBean.avator.isNullOrEmpty()) {
                            UserBasicsBean.avator =
                                CPVDAvatar.getAvatarPath(XhBaseApplication.mContext)
                        }
                        UserBasicsBean.userName = baseResBean.data?.name
                        // Missing abilities become an empty list, so the subject filter below adds
                        // nothing instead of failing.
                        UserBasicsBean.teacherAbilities = baseResBean.data?.teacherAbilities ?: emptyList()
                        HLog.d(TAG, "用户信息成功" + baseResBean + " ")
                        if (UserRoleConfig.isStu()) {
                            callback(true)
                        } else {
                            HomeModel.getAllSubject({ resSubject ->
                                UserBasicsBean.getSubjectList().clear()
                                UserBasicsBean.teacherAbilities.forEach { ability ->
                                    resSubject.data?.forEach {
                                        if (ability.subject == it.subjectId) {
                                            UserBasicsBean.getSubjectList().add(
                                                SelectItem(
                                                    ability.subject.toString(),
                                                    it.subjectName
                                                )
                                            )
                                        }
                                    }
                                }
                                callback(true)
                            }, {
                                // A failed subject request reports failure even though the profile
                                // fields above were already stored.
                                callback(false)
                            })
                        }
                    } else {
                        // A null body or a non-200 code is routed to failedCallBack, with -1 and
                        // an empty message when the body is null, so both paths end in
                        // callback(false).
                        failedCallBack(
                            baseResBean?.code ?: -1,
                            baseResBean?.msg ?: ""
                        )
                    }

                }

                override fun failedCallBack(code: Int, msg: String) {
                    HLog.d(TAG, "用户信息成功" + code + " ," + msg + " ")
                    callback(false)
                }

            },
        )
    }


}
