// Stand-in for the maker's xhcore library: the presenter marker interface.
package com.xh.xhcore.common.base

interface IBasePresenter
