/*
 * Base for transfer managers. It holds a lazily created TransManager and the per-connection state
 * that subclasses share: the listener, device id, phase, token, current task and extra values.
 * init must run first, since it fills the lateinit selfDeviceId and extraMap and configures the
 * component. terminate stops the component, marks the phase TERMINATED and detaches the current
 * task from TransTaskManager.
 */
package transfer2

import android.app.Application
import android.provider.Settings
import app.transfer.group.TransGroup
import app.transfer.task.TransTask
import app.transfer.task.TransTaskManager
import com.ixnelia.obmevo.business_base.link.TransFile
import com.ixnelia.obmevo.components.transmgr.TransManager
import logging.BaseLogger
import token.ConnectionPhase
import token.TransToken

abstract class AbstractTransManager(tag: String) : BaseLogger("BX-TRANSMGR", tag) {

    val transComponent: TransManager by lazy {
        TransManager()
    }

    var listener: ServerTransListener? = null
        set(value) {
            field = value
            logInfo("assign value $value")
        }

    lateinit var selfDeviceId: String

    @Volatile
    var state: ConnectionPhase = ConnectionPhase.INIT

    /**
     * Assigning null throws because of the !!, and the token is handed to transComponent before
     * the backing field changes.
     */
    var transToken: TransToken? = null
        set(value) {
            transComponent.token = value!!
            field = value
            logInfo("setTransToken---- $field")
        }

    @Volatile
    var task: TransTask<TransGroup<TransFile>>? = null

    var application: Application? = null
        private set

    lateinit var extraMap: HashMap<String, String>

    /**
     * Returns this via apply so calls can chain, and resets state to INIT even on a repeated call.
     */
    fun init(
        serverIp: String?,
        context: Application,
        port: Int?,
        concurrency: Int?,
        sliceBufferCapacity: Long?,
        defaultCachePath: String,
        extraMap: HashMap<String, String>
    ) = this.apply {
        logInfo("init with host $serverIp  @${hashCode()} ")
        this.application = context
        this.extraMap = extraMap
        // Uses the Android ANDROID_ID secure setting as this device's id, which is later sent back
        // in slice replies.
        this.selfDeviceId =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                .apply {
                    logInfo("androidId:$this")
                }

        transComponent.init(
            serverIp,
            port,
            concurrency,
            sliceBufferCapacity,
            defaultCachePath
        )

        state = ConnectionPhase.INIT
    }

    open fun terminate(safely: Boolean) {
        logInfo("terminate invoked with status $state,safely: $safely")
        transComponent.stop(safely)
        state = ConnectionPhase.TERMINATED
        // The task status mirrors the manager phase; the task is then removed from
        // TransTaskManager, but the task field still references it.
        task?.setStatus(state)
        task?.let {
            TransTaskManager.removeTask(it)
        }
    }
}
