/*
 * Response bean that pairs the BaseResBean fields with one required StuCheckTopic payload.
 */
package com.xh.wronganswer.home.model

import com.xh.common.base.BaseResBean

data class CheckTopicBean(var data: StuCheckTopic) : BaseResBean()
