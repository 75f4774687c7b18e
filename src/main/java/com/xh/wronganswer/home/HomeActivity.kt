/*
 * Home screen that hosts a HomeFragment, passing it the app version name. It exits only on a
 * second back press within two seconds.
 */
package com.xh.wronganswer.home

import android.os.Bundle
import android.view.KeyEvent
import com.xh.common.util.ToastUtils
import com.xh.common.util.Utils
import com.xh.wronganswer.base.FrameActivity
import com.xh.wronganswermodule.R

class HomeActivity : FrameActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_home
    }

    override fun initView() {
        super.initView()
        supportFragmentManager.beginTransaction().
        add(R.id.flContainer,HomeFragment().apply{
           arguments = Bundle().apply {
               putString("version",Utils.getAppVersionName())
           }
        }).commitNowAllowingStateLoss()
    }

    /**
     * Time of the last toast-showing back press. For example, a press 1.5 s later finishes the
     * activity, while one 2.5 s later shows the toast again and resets this value.
     */
    var clickTime: Long = 0
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - clickTime > 2000) {
                clickTime = System.currentTimeMillis()
                ToastUtils.showBottomShort("再按一次退出程序")
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
