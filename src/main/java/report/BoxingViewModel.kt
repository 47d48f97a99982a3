/*
 * Singleton holding shared link state and device info. Assigning currentState notifies every
 * registered StateListener under a lock. The version and support checks read the current LiveData
 * values, so their results depend on what was set beforehand.
 */
package report

import androidx.lifecycle.MutableLiveData
import app.result.MigrationManager
import app.router.RouterNavigator
import obmevo.device.DeviceInfo
import obmevo.device.LinkState
import com.ixnelia.obmevo.base.common.app.BaseViewModel

import link.LinkStatus
import livedata.FlagLiveData
import livedata.PostCallLiveData

internal object BoxingViewModel: BaseViewModel("BX-BOXING") {

    private val lock = Object()

    // 当前状态；设置新值时通知所有监听者
    @Volatile
    var currentState: LinkStatus? = null
        set(state) {
            // Listeners run while the lock is held, so assignments are serialized with add and
            // remove calls, and each listener receives the old and new state.
            synchronized(lock) {
                val preState = field
                field = state
                listeners.forEach {
                    it.onStateChanged(preState, state)
                }
            }
        }

    fun addListener(callback: StateListener) {
        synchronized(lock) {
            listeners.add(callback)
        }
    }

    fun removeListener(callback: StateListener) {
        synchronized(lock) {
            listeners.remove(callback)
        }
    }

    private val listeners = mutableSetOf<StateListener>()

    private val stateLiveData = MutableLiveData<LinkStatus?>()

    private val secondaryStateLiveData = MutableLiveData<LinkStatus?>()

    val eventLiveData = MutableLiveData<device.DeviceInfo?>()

    /**
     * The block passed here logs the device versions and copies androidVersionInt into
     * MigrationManager.groupId.
     */
    val postCallLiveData = PostCallLiveData<DeviceInfo?> {
        logInfo("PostCallLiveData init:${it?.androidVersionInt},${it?.protocolVersion}")
        MigrationManager.groupId = it?.androidVersionInt
    }

    val deviceInfoLiveData = MutableLiveData<DeviceInfo?>()

    private val connectionFlagLiveData = FlagLiveData<Boolean>()

    fun getVersionGap(): Int {
        // Example: device info with protocolVersion 5 and no posted value gives 5 - 0 = 5.
        val deviceVersion = getDeviceProtocolVersion(deviceInfoLiveData)
        val postedVersion = getDeviceProtocolVersion(postCallLiveData)
        return deviceVersion - postedVersion
    }

    fun getDeviceProtocolVersion(livedata: MutableLiveData<DeviceInfo?>): Int {
        // No value gives 0, while a value with a null protocolVersion falls back to
        // LinkState.versionCode.
        return (livedata.value?.let { it.protocolVersion ?: LinkState.versionCode } ?: 0).also {
            logInfo("getDeviceProtocolVersion:$it")
        }
    }

    fun isSupported(): Boolean {
        return postCallLiveData.value?.let {
            // This return leaves isSupported directly; with no posted value the result is false.
            return RouterNavigator.getSysUtils().isSystemSupported() && it.isSystemApp
        } ?: false
    }

}
