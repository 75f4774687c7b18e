// Stand-in for the maker's xhcore library: base Application sharing the application context.
package com.xh.xhcore.common.base

import android.app.Application
import android.content.Context

open class XhBaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        mContext = this
    }

    companion object {
        lateinit var mContext: Context
    }
}
