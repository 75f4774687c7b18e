// Stand-in for the maker's xhcore library: the download proxy handed to
// HttpBaseDownload.BaseDownloadCallBack.beforeStart (no members are used).
package com.xh.xhcore.common.http.strategy.xh.download

class XHDownloadOkHttpProxy
