/*
 * Supplies a default presenter and makes the window draw under a transparent status bar.
 */
package com.xh.wronganswer.base

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.xh.common.base.BaseActivity
import com.xh.xhcore.common.base.XhBasePresenter

/**
 * Base of the full-screen pages: the content is drawn under a transparent status bar, and each
 * page moves its head below it with StatusBarUtil.setMarginWithStatusBarView.
 */
abstract class BaseStatusActivity : BaseActivity<Any, XhBasePresenter<Any>>() {

    override fun initPresenter(): XhBasePresenter<Any> = DefaultXhPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        window.statusBarColor = Color.TRANSPARENT
        // LAYOUT_FULLSCREEN lets content extend behind the status bar; LAYOUT_STABLE keeps the
        // insets steady as system bars show or hide.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // The window flags are set before super.onCreate, so they already hold when the base
        // onCreate runs.
        super.onCreate(savedInstanceState)
    }
}
