package com.xh.wronganswer.home.model

import com.xh.common.base.BaseResBean

class ResUnreadMsg : BaseResBean() {
    var data: Data = Data()

    class Data(var count: Int = 0)
}
