/*
 * An unread-message count response. data defaults to an empty Data, so without a server payload
 * count reads 0 and details reads null.
 */
package com.xh.wronganswer.home.model

import com.xh.common.base.BaseResBean

class ResUnreadMsg : BaseResBean() {
    var data: Data = Data()

    /** count: the unread messages asked for; details: per topic asked for, its unread messages. */
    class Data(var count: Int = 0, var details: List<Detail>? = null)

    class Detail(var id: Long = 0, var unreadList: MutableList<UnReadMsg>? = null)
}
