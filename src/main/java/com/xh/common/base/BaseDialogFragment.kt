/*
 * Provides the common frame for the app's dialogs. Subclasses give a layout and initView and may
 * override size, gravity and animation, which are pushed onto the window each time the dialog
 * starts. Each dialog also receives connectivity changes while it exists. removeAndShowDialog
 * shows it on whatever activity is on top, first dropping any fragment already holding the same
 * tag.
 */
package com.xh.common.base

import android.app.Dialog
import android.content.BroadcastReceiver
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.IdRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.xh.common.util.NetWorkCheckHelper

/**
 * Base of the app's dialogs. The root view is inflated in onCreateView, initView() runs in
 * onViewCreated, and the window's size, gravity and animation are applied in onStart.
 */
abstract class BaseDialogFragment : DialogFragment() {

    /**
     * Assigned in onCreateView, so findViewById below works only from initView on.
     */
    lateinit var mRootView: View

    /**
     * Registered and unregistered on the application context, so registration and removal use the
     * same context.
     */
    private var netWorkReceiver: BroadcastReceiver? = null

    abstract fun getRootViewLayout(): Int

    abstract fun initView()

    open fun getDialogWidth(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    open fun getDialogHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    open fun getDialogGravity(): Int = Gravity.CENTER

    /** A style resource with window animations, or 0 for the default ones. */
    open fun getWindowAnimations(): Int = 0

    /** Whether the dialog wants the common head view; dialogs draw their own heads here. */
    open fun isNeedHeadView(): Boolean = true

    /** Called when the connectivity changes while the dialog exists. */
    open fun netWorkChange(hasNetWork: Boolean, netWorkType: Int) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        netWorkReceiver = NetWorkCheckHelper.getInstance().registerNetWorkChange(requireContext().applicationContext) { hasNetWork, type ->
            netWorkChange(hasNetWork, type)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Drops the title area the platform dialog would otherwise reserve above the content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The container supplies layout params but the view is not attached here; DialogFragment
        // puts it into the dialog.
        mRootView = inflater.inflate(getRootViewLayout(), container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the window attributes are applied again each time the dialog
        // comes back.
        resetAttributes()
    }

    override fun onDestroy() {
        super.onDestroy()
        netWorkReceiver?.let { requireContext().applicationContext.unregisterReceiver(it) }
        netWorkReceiver = null
    }

    /**
     * Searches the inflated root view rather than the dialog window; the !! throws on a missing
     * id.
     */
    fun <T : View> findViewById(@IdRes id: Int): T = mRootView.findViewById<T>(id)!!

    /** Applies the width, height, gravity and animations from the getters to the window. */
    fun resetAttributes() {
        // With no dialog window there is nothing to size, so all attributes are left as they are.
        val window = dialog?.window ?: return
        window.setLayout(getDialogWidth(), getDialogHeight())
        window.setGravity(getDialogGravity())
        if (getWindowAnimations() != 0) {
            window.setWindowAnimations(getWindowAnimations())
        }
    }

    /**
     * Shows this dialog on the top activity under [tag], replacing a dialog shown under the same
     * tag. A non-null [bundle] becomes the arguments.
     */
    fun removeAndShowDialog(tag: String, bundle: Bundle?) {
        // Does nothing at all when there is no top activity or it is not a FragmentActivity.
        val activity = AppManager.getAppManager().currentActivity() as? FragmentActivity ?: return
        val manager = activity.supportFragmentManager
        if (bundle != null) {
            arguments = bundle
        }
        manager.findFragmentByTag(tag)?.let {
            // The old fragment is removed synchronously, so it is gone before show adds this one
            // under the same tag. Allowing state loss keeps this removal from throwing once the
            // activity's state is saved.
            manager.beginTransaction().remove(it).commitNowAllowingStateLoss()
        }
        show(manager, tag)
    }
}
