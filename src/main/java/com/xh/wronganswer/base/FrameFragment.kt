/*
 * Base fragment that supplies a default presenter, empty lifecycle hooks and ViewModelProvider
 * helpers scoped to a fragment or an activity. It also offers page jumps through the Navigation
 * controller found from its view.
 */
package com.xh.wronganswer.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import com.xh.common.base.BaseFragment
import com.xh.xhcore.common.base.XhBasePresenter

open class FrameFragment : BaseFragment<Any, XhBasePresenter<Any>>(){


    /**
     * Models obtained through this provider live as long as the given fragment, not its host
     * activity.
     */
    protected fun getFragmentViewModelProvider(fragment: Fragment): ViewModelProvider = ViewModelProvider(
        fragment,
        fragment.defaultViewModelProviderFactory
    )

    protected fun getActivityViewModelProvider(activity: AppCompatActivity): ViewModelProvider = ViewModelProvider(
        activity,
        activity.defaultViewModelProviderFactory
    )

    override fun requestFailed(vararg content: String?) {

    }

    override fun initPresenter(): XhBasePresenter<Any>  = DefaultXhPresenter()

    override fun layoutId(): Int = 0

    override fun initView() {

    }


    override fun getBundleData() {

    }

    /**
     * 页面跳转采用 Navigation 跳转
     */
    fun navigate(resId: Int) {
        // Before the view exists, or after it is destroyed, the jump is silently dropped instead
        // of letting requireView throw.
        if (view != null) {
            Navigation.findNavController(requireView()).navigate(resId)
        }

    }

    fun navigate(resId: Int, mBundle: Bundle) {
        if (view != null) {
            Navigation.findNavController(requireView()).navigate(resId,mBundle)
        }

    }

}
