/*
 * Gives the app's fragments one setup path. The view is built, the arguments are read, and a
 * presenter is created and attached before initView. The view type V must be implemented by the
 * fragment, because it is cast to V for the presenter. The message listener lives from onCreate to
 * onDestroy, outlasting the view.
 */
package com.xh.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.xh.common.util.ContextMessage
import com.xh.common.util.ToastUtils
import com.xh.xhcore.common.base.XhBasePresenter

/**
 * Base of the app's fragments. onCreateView: root view inflated, getBundleData(), presenter
 * created and attached, then initView(). ContextMessage messages reach onMsgEvent from onCreate
 * to onDestroy.
 */
abstract class BaseFragment<V, P : XhBasePresenter<V>> : Fragment() {

    lateinit var mRootView: View

    lateinit var presenter: P

    private val messageListener = ContextMessage.IMessageListener { action, obj -> onMsgEvent(action, obj) }

    /** The layout of the root view, or 0 for an empty one. */
    abstract fun layoutId(): Int

    abstract fun initView()

    abstract fun initPresenter(): P

    /** Reads the arguments; runs before initView. */
    abstract fun getBundleData()

    open fun requestFailed(vararg content: String?) {}

    open fun onMsgEvent(action: String?, obj: Any?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate rather than with the view, so messages keep reaching onMsgEvent
        // while the view is destroyed.
        ContextMessage.addMessageListener(messageListener)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = if (layoutId() != 0) {
            inflater.inflate(layoutId(), container, false)
        } else {
            // A layout id of 0 gives an empty FrameLayout, so there is always a root view.
            FrameLayout(inflater.context)
        }
        // The arguments are read before initPresenter, so the presenter can be built from them.
        getBundleData()
        presenter = initPresenter()
        presenter.attachView(this as V)
        initView()
        return mRootView
    }

    override fun onDestroy() {
        super.onDestroy()
        ContextMessage.removeMessageListener(messageListener)
        // The presenter is unset if onCreateView never ran, for example when the fragment is
        // destroyed before getting a view.
        if (this::presenter.isInitialized) {
            presenter.detachView()
        }
    }

    fun showToast(msg: String?) {
        ToastUtils.showShort(msg)
    }
}
