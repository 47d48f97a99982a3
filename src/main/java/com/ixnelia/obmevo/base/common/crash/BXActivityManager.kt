/*
 * Tracks the app's live activities in a stack fed by Application lifecycle callbacks, so all of
 * them can be finished at once and an exit action can run when none remain. init stores the
 * Application and exit action in the companion, then registers the callbacks through the
 * singleton; before init nothing is tracked. Activities enter the stack on create or start and
 * leave it on destroy.
 */
package com.ixnelia.obmevo.base.common.crash

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.Stack

class BXActivityManager private constructor() {
    /**
     * Makes register idempotent, so repeated init calls attach the callbacks only once.
     */
    private var isRegister = false
    private val activeActivityStacks: Stack<Activity?> by lazy { Stack() }
    private val myActivityLifecycleCallbacks: MyActivityLifecycleCallbacks by lazy { MyActivityLifecycleCallbacks() }

    private fun register() {
        if (!isRegister) {
            isRegister = true
            mApplication?.registerActivityLifecycleCallbacks(myActivityLifecycleCallbacks)
        }
    }

    private fun unregister() {
        if (isRegister) {
            isRegister = false
            mApplication?.unregisterActivityLifecycleCallbacks(myActivityLifecycleCallbacks)
        }
    }

    /**
     * 获取activity堆栈数量
     */
    fun getStackActivityCount(): Int {
        return activeActivityStacks.size
    }

    /**
     * 获取激活状态的activity堆栈 如果没有激活状态的Activity存在，则返回null。
     */
    val stackTopActiveActivity: Activity?
        get() = if (activeActivityStacks.isEmpty()) null else activeActivityStacks.lastElement()


    /**
     * 移除所有activity
     */
    @Synchronized
    fun removeAllActivities() {
        // Finishing does not remove entries; each one leaves the stack later in
        // onActivityDestroyed. overridePendingTransition(0, 0) suppresses the close animation.
        for (activity in activeActivityStacks) {
            if (activity != null) {
                //结束Activity
                activity.finish()
                activity.overridePendingTransition(0, 0)
            }
        }
    }

    companion object {
        private var activityManager: BXActivityManager? = null
        private var mApplication: Application? = null
        private var mAppExitWork: (() -> Unit)? = null

        /**
         * The lock is checked twice so that two racing threads cannot each construct an instance.
         */
        fun getInstance(): BXActivityManager {
            if (activityManager == null) {
                synchronized(BXActivityManager::class.java) {
                    if (activityManager == null) {
                        activityManager =
                            BXActivityManager()
                    }
                }
            }
            return activityManager!!
        }

        fun init(application: Application, exitWork: (() -> Unit)? = null) {
            mApplication = application
            mAppExitWork = exitWork
            getInstance().register()
        }
    }

    inner class MyActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Create and start both add, and the contains check keeps one entry per activity.
            if (!activeActivityStacks.contains(activity)) {
                activeActivityStacks.add(activity)
            }
        }

        override fun onActivityStarted(activity: Activity) {
            if (!activeActivityStacks.contains(activity)) {
                activeActivityStacks.add(activity)
            }
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
            // The stopped activity is normally still in the stack, since it leaves only on
            // destroy, so this fires only when the stack is already empty.
            if (getStackActivityCount() <= 0) {
                mAppExitWork?.invoke()
            }
        }

        override fun onActivitySaveInstanceState(
            activity: Activity,
            outState: Bundle
        ) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Removes this instance; a recreated instance re-enters through onActivityCreated.
            activeActivityStacks.remove(activity)
            // Exit work runs when the last tracked activity has been destroyed and is not being recreated.
            if (getStackActivityCount() <= 0 && !activity.isChangingConfigurations) {
                mAppExitWork?.invoke()
            }
        }
    }
}
