/*
 * Response bean on BaseResBean whose data field carries the room, typed as the request bean.
 */
package com.xh.wronganswer.setting.bean

import com.xh.common.base.BaseResBean

data class CreateOrUpdateRoomResBean(var data:CreateOrUpdateRoomReqBean) : BaseResBean() {
}
