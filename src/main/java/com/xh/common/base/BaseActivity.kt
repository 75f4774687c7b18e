/*
 * Gives every screen the same setup and teardown around a presenter bound to it. It routes
 * app-wide messages and connectivity changes into overridable hooks. Subclasses supply the layout,
 * the presenter and initView, and must implement V themselves, because onCreate casts this to V
 * when it attaches the presenter.
 */
package com.xh.common.base

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import com.xh.common.util.ContextMessage
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.ToastUtils
import com.xh.xhcore.common.base.XhBasePresenter

/**
 * Base of the app's activities. onCreate: presenter created and attached, content view set,
 * message and network listeners registered, then initView(). onDestroy: listeners removed,
 * presenter detached, onMyDestroy() once.
 */
abstract class BaseActivity<V, P : XhBasePresenter<V>> : AppCompatActivity() {

    /**
     * Assigned first thing in onCreate, so initView and every later hook can use it.
     */
    lateinit var presenter: P

    /**
     * Guards onMyDestroy so it runs at most once for this instance.
     */
    private var myDestroyed = false

    /**
     * Kept so onDestroy can unregister this same receiver; it is null again afterwards.
     */
    private var netWorkReceiver: BroadcastReceiver? = null

    /** True since a connectivity change left the device without network. */
    var hasNoNetWorkStatus = false
        private set

    /** Delivers ContextMessage messages while the activity exists, also in the back stack. */
    private val messageListener = ContextMessage.IMessageListener { action, obj -> onMsgEvent(action, obj) }

    /** The layout to show, or 0 for none. */
    abstract fun getLayoutResId(): Int

    abstract fun initView()

    abstract fun initPresenter(): P

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created and attached before the layout and initView, so the view setup
        // can already call it.
        presenter = initPresenter()
        presenter.attachView(this as V)
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId())
        }
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR gives dark status bar icons and exists from API 23, so
        // older versions keep the default icons.
        if (nativeStatusBarIsDark() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        ContextMessage.addMessageListener(messageListener)
        netWorkReceiver = NetWorkCheckHelper.getInstance().registerNetWorkChange(this) { hasNetWork, type ->
            hasNoNetWorkStatus = !hasNetWork
            netWorkChange(hasNetWork, type)
        }
        // Runs last, once the presenter, the content view and both listeners are in place.
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both listeners are removed before the presenter is detached, so no message or network
        // hook runs against a detached presenter.
        ContextMessage.removeMessageListener(messageListener)
        // Unregistered on the activity, the same context it was registered with.
        netWorkReceiver?.let { unregisterReceiver(it) }
        netWorkReceiver = null
        presenter.detachView()
        if (!myDestroyed) {
            myDestroyed = true
            onMyDestroy()
        }
    }

    /**
     * The !! turns a missing id into an immediate NullPointerException. Because T is not checked
     * here, a wrong view type fails where the result is used.
     */
    fun <T : View> generateFindViewById(@IdRes id: Int): T = findViewById<T>(id)!!

    /** A message sent with ContextMessage.sendMsg. */
    open fun onMsgEvent(action: String?, obj: Any?) {}

    /** Called when the connectivity changes after the activity was created. */
    open fun netWorkChange(hasNetWork: Boolean, netWorkType: Int) {}

    /** Whether the page wants the common head view; pages draw their own heads here. */
    open fun isNeedHeadView(): Boolean = true

    /** Dark status bar icons (the default) or light ones. */
    open fun nativeStatusBarIsDark(): Boolean = true

    /** Called once when the activity is destroyed. */
    open fun onMyDestroy() {}

    fun showToast(msg: String?) {
        ToastUtils.showShort(msg)
    }

    companion object {
        /** Starts [cls] with [intent] and its extras. */
        @JvmStatic
        fun intentLauncher(activity: Activity?, cls: Class<*>, intent: Intent) {
            // A null activity makes this a no-op. setClass replaces any component the intent
            // already names.
            if (activity == null) return
            intent.setClass(activity, cls)
            activity.startActivity(intent)
        }
    }
}
