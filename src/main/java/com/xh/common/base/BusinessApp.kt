/*
 * Application base that shares the context through a static getter. Lifecycle callbacks feed
 * AppManager, so its list always ends with the activity most recently created or resumed. Dialog
 * helpers rely on that to know where to show.
 */
package com.xh.common.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.xh.xhcore.common.base.XhBaseApplication

/**
 * The app's base Application: shares the application context and tells AppManager which
 * activity is on top.
 */
open class BusinessApp : XhBaseApplication() {

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Added at creation so an activity is known before its first resume.
                AppManager.addActivity(activity)
            }

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                // Adding again on resume moves an activity back to the top when the user returns
                // to it.
                AppManager.addActivity(activity)
            }

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                // Removing it here stops currentActivity from handing out a destroyed activity.
                AppManager.removeActivity(activity)
            }
        })
    }

    companion object {
        /** The application context, set in XhBaseApplication.onCreate. */
        @JvmStatic
        val mContext: Context
            get() = XhBaseApplication.mContext
    }
}
