package pe

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.ixnelia.obmevo.base.common.perf.BxPerf

/**
 * Times each screen's start, from its creation to its first resume, in the performance log.
 */
object PerfHelper {

    private var registered = false

    @JvmStatic
    @Synchronized
    fun init(app: Application) {
        if (registered) {
            return
        }
        registered = true
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            private val starting = HashSet<Activity>()

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                starting.add(activity)
                BxPerf.traceBegin(sectionName(activity))
            }

            override fun onActivityResumed(activity: Activity) {
                if (starting.remove(activity)) {
                    BxPerf.traceEnd(sectionName(activity))
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                starting.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
        })
    }

    private fun sectionName(activity: Activity) = "launch ${activity.javaClass.simpleName}"
}
