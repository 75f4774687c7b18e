/*
 * Reads the active network through ConnectivityManager's deprecated NetworkInfo API.
 * noNetWorkCheck uses the application context from Utils and warns with a toast, while
 * registerNetWorkChange listens for connectivity broadcasts on the context it is given.
 */
package com.xh.common.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build

/** Network state checks. Network types are ConnectivityManager.TYPE_* values, -1 for none. */
@Suppress("DEPRECATION")
object NetWorkCheckHelper {

    @JvmStatic
    fun getInstance(): NetWorkCheckHelper = this

    /** True, with a toast, when there is no network. */
    fun noNetWorkCheck(): Boolean {
        val noNetWork = netWorkType(Utils.getContext()) == -1
        if (noNetWork) {
            ToastUtils.showShort("网络不可用，请检查网络设置")
        }
        return noNetWork
    }

    /**
     * Registers on [context] a receiver calling [onChange] (has network, type) on each later
     * connectivity change; unregister it with context.unregisterReceiver.
     */
    fun registerNetWorkChange(context: Context, onChange: (Boolean, Int) -> Unit): BroadcastReceiver {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                // Registering for this sticky broadcast delivers the last one immediately.
                // Skipping it means onChange fires only for changes after registration.
                if (isInitialStickyBroadcast) return
                val type = netWorkType(context)
                onChange(type != -1, type)
            }
        }
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        // The flag overload exists from API 33 on. RECEIVER_NOT_EXPORTED limits the receiver to
        // the system's and this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
        return receiver
    }

    private fun netWorkType(context: Context): Int {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        // A network that exists but is not connected counts as none, giving -1. Otherwise the
        // result is a type such as ConnectivityManager.TYPE_WIFI.
        return if (info != null && info.isConnected) info.type else -1
    }
}
