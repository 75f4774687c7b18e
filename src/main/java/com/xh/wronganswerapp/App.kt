package com.xh.wronganswerapp

import com.tencent.mmkv.MMKV
import com.xh.common.base.BusinessApp
import com.xh.wronganswer.home.HomeModel

class App:BusinessApp() {
    override fun onCreate() {
        super.onCreate()
        // Initializes MMKV storage before anything in the app reads or writes MMKV.
        MMKV.initialize(this)
        HomeModel.submitListener = StuSubmitListener
    }
}
