// Stand-in for the maker's xhcore library: holder of the request callback type.
package com.xh.xhcore.common.http

class XHRequestCallBack {

    abstract class HttpCallBack<T> {
        abstract fun success(parse: T)

        abstract fun failed(code: Int, msg: String?)
    }
}
