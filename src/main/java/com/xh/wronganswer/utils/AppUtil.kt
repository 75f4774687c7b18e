package com.xh.wronganswer.utils

import android.content.Context
import android.content.pm.PackageManager

object AppUtil {

    /** Whether an app with [packageName] is installed on the device. */
    fun isAppInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
