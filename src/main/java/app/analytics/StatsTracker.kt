/*
 * Wraps one Analytics SDK instance so the app can log page starts, page stops and named events
 * with optional string properties. init must run first: it installs a provider factory,
 * initialises the SDK and only then stores the instance in sdk. Page and event calls return early
 * when SysUtils.isCta is true, and they do nothing while sdk is null. All event variants funnel
 * into sendEvent.
 */
package app.analytics

import stats.Analytics
import stats.AnalyticsAppType
import stats.AnalyticsConfig
import android.annotation.SuppressLint
import android.app.Application
import com.ixnelia.obmevo.base.common.utils.SysUtils
import logging.BaseLogger
import vb.AppSupport
import xb.ProviderRegistry

object StatsTracker : BaseLogger("BX-COMMON", "MzUsageStats") {
    @SuppressLint("StaticFieldLeak")
    private var sdk: Analytics? = null

    //是否是测试环境
    private var debugMode = false

    fun init(application: Application, appKey: String, isDebug: Boolean) {
        // Recorded before the isCta check, so the flag is kept even when setup is skipped.
        debugMode = isDebug
        if (SysUtils.isCta) {
            logDebug(" isCta so return")
            return
        }

        // 类型为2时才提供对象
        ProviderRegistry.setProviderFactory { type -> if (type == 2) AppSupport.create(application) else null }

        val config = AnalyticsConfig()
        if (SysUtils.isMeizu) {
            config.setMeizuDevice(true)
        } else {
            config.setMeizuDevice(false)
        }

        // 初始化统计服务
        Analytics.init(application, AnalyticsAppType.APP, appKey, config)
        logDebug(" is not cta version")
        sdk = Analytics.getInstance()
    }

    fun onPageStart(pageName: String) {
        if (SysUtils.isCta) {
            logDebug(" isCta so return")
            return
        }

        logDebug("One Event: start page=$pageName")
        sdk?.onPageStart(pageName)
    }

    fun onPageStop(pageName: String) {
        if (SysUtils.isCta) {
            logDebug(" isCta so return")
            return
        }
        logDebug("One Event: stop page=$pageName")
        sdk?.onPageStop(pageName)
    }

    fun onEvent(eventName: String, pageName: String?) {
        sendEvent(eventName, pageName, null)
    }

    /**
     * Builds a one-entry map so this call goes through the same path as onEventWithMap.
     */
    fun onEventWithKey(eventName: String, pageName: String? = null, key: String, value: String) {
        sendEvent(eventName, pageName, HashMap<String, String>().apply {
            this[key] = value
        })
    }

    fun onEventWithMap(eventName: String, pageName: String? = null, properties: Map<String, String>) {
        sendEvent(eventName, pageName, properties)
    }

    fun sendEvent(eventName: String, pageName: String?, properties: Map<String, String>?) {
        if (SysUtils.isCta) {
            logDebug(" isCta so return")
            return
        }
        sdk?.let {
            logDebug("One Event: event=$eventName,page=$pageName,property=${formatProperties(properties)}")
            // The isDebug flag given to init chooses onDebugEvent over onEvent.
            if (debugMode) {
                it.onDebugEvent(eventName, pageName, properties)
            } else {
                it.onEvent(eventName, pageName, properties)
            }
        }

    }

    /**
     * Used only for the log line. For example, {a=1, b=2} gives "[a=1;b=2;]" in the map's
     * iteration order, and null or empty gives "[]".
     */
    fun formatProperties(properties: Map<String, String>?): String {
        val sb = StringBuilder()
        sb.append("[")
        properties?.forEach {
            sb.append(it.key)
                .append("=")
                .append(it.value)
                .append(";")
        }
        sb.append("]")
        return sb.toString()
    }
}
