// Stand-in for the maker's xhcore library: base presenter holding its view while attached.
package com.xh.xhcore.common.base

open class XhBasePresenter<V> : IBasePresenter {

    var mView: V? = null

    open fun attachView(view: V) {
        mView = view
    }

    open fun detachView() {
        mView = null
    }
}
