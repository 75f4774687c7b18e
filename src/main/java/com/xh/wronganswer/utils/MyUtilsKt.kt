/*
 * Extension helpers, reached from Java through MyUtilsKt, for a view's parent, info logging under
 * a fixed tag, and starting activities.
 */
@file:JvmName("MyUtilsKt")

package com.xh.wronganswer.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.xh.common.log.Log

fun View.parentView(): ViewGroup {
    // Throws if the view is detached or its parent is not a ViewGroup.
    return this.parent as ViewGroup
}

fun String.logi() {
    Log.i("--info", this)
}

fun Activity.openActivity(cls: Class<*>, bundle: Bundle? = null, reqCode: Int? = null) {
    val nav = Intent(this, cls)
    bundle?.apply {
        nav.putExtras(this)
    }

    if (reqCode != null) {
        startActivityForResult(nav, reqCode)
    } else startActivity(nav)
}
