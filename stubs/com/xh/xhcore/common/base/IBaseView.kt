// Stand-in for the maker's xhcore library: the view marker interface.
package com.xh.xhcore.common.base

interface IBaseView
