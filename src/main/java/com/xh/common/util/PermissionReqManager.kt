/*
 * Collects the manifest permissions that need runtime approval and are not yet granted, asks for
 * them through a one-off ActivityResultRegistry entry, and calls back only when every one is
 * granted.
 */
package com.xh.common.util

import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicInteger

object PermissionReqManager {

    /**
     * Gives each request its own registry key, so overlapping requests do not share a callback.
     */
    private val requestCount = AtomicInteger()

    /**
     * Asks for the runtime (dangerous) permissions the manifest lists that are not granted yet,
     * and calls [onGranted] once all are granted: right away when they already are.
     */
    @JvmStatic
    fun checkAllPermission(activity: ComponentActivity, onGranted: () -> Unit) {
        val packageManager = activity.packageManager
        val requested = packageManager
            .getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions ?: emptyArray()
        val missing = requested.filter {
            isRuntimePermission(packageManager, it) &&
                ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            onGranted()
            return
        }
        // lateinit lets the callback reach its own launcher and unregister it after the single
        // result.
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        // This register call takes no lifecycle owner, so nothing removes the entry automatically;
        // the explicit unregister does that. It can also be called at any point in the activity's
        // life.
        launcher = activity.activityResultRegistry.register(
            "PermissionReqManager#" + requestCount.incrementAndGet(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher.unregister()
            // A denial, or an empty result when the request is cancelled, leaves onGranted
            // uncalled. There is no callback for refusal.
            if (result.isNotEmpty() && result.values.all { it }) {
                onGranted()
            }
        }
        launcher.launch(missing.toTypedArray())
    }

    /** Normal permissions are granted at install; only dangerous ones are asked for. */
    @Suppress("DEPRECATION")
    private fun isRuntimePermission(packageManager: PackageManager, permission: String): Boolean = try {
        val level = packageManager.getPermissionInfo(permission, 0).protectionLevel
        // protectionLevel carries extra flag bits above the base level. Masking with
        // PROTECTION_MASK_BASE keeps only the base, so dangerous plus any flags still counts as
        // runtime.
        level and PermissionInfo.PROTECTION_MASK_BASE == PermissionInfo.PROTECTION_DANGEROUS
    } catch (e: PackageManager.NameNotFoundException) {
        // A permission the system does not know is treated as not runtime and is never requested.
        false
    }
}
