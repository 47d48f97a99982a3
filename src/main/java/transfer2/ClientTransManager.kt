/*
 * Client-side transfer manager that queues outgoing work groups on the shared TransManager and
 * turns its transfer callbacks into listener events and task bookkeeping. registerCallback must be
 * called before any events arrive. onStart clears the held handshake, and each onOverview builds
 * or extends a TransTask through TransTaskFactory and merges handshakes. Slice callbacks update
 * the task's phase and byte counts, and onCancel or onError close the task out. The phase moves to
 * PREPARED on addWorks, to ONGOING on handshakes and slices, then to FINISHED or ERROR.
 */
package transfer2

import app.battery.BatteryReceiver
import app.transfer.group.TransEntity
import app.transfer.group.TransGroup
import app.transfer.task.TransTaskManager
import obmevo.device.DeviceInfo
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.logger.core.Logger2
import file.toDisplayString
import link.LinkStatus
import message.PushMessage
import protocol.HandShake
import protocol.TransferSlice
import task.TaskResult
import session.TransferCallback
import token.ConnectionPhase
import java.io.File

class ClientTransManager : AbstractTransManager("ClientTransManager") {

    /**
     * Accumulated handshake for the current run; it is null after onStart until the first
     * onOverview, and onCancel reads it for the file name.
     */
    private var handShake: HandShake? = null

    fun sendMessage(
        msg: PushMessage,
        callBack: (TaskResult<PushMessage>) -> PushMessage
    ) {
        transComponent.talk(msg, callBack)
    }

    fun addWorks(works: Array<TransGroup<TransEntity>>, flagLast: Boolean?) {
        logInfo("addWorks()")
        // Marks the phase PREPARED before the works are queued.
        super.state = ConnectionPhase.PREPARED
        transComponent.addWorks(works, flagLast)
    }

    fun registerCallback() {
        transComponent.trans(object : TransferCallback<TransGroup<TransEntity>> {

            // Group removal is reported to the listener as progress, and group addition below is
            // reported as finished.
            override fun onItemRemoved(item: TransGroup<TransEntity>) {
                logVerbose("onTransItemProceed with group(${item.id},${item.name})")
                this@ClientTransManager.listener?.onTransItemProceed(item)
            }

            override fun onItemAdded(item: TransGroup<TransEntity>) {
                this@ClientTransManager.listener?.onTransItemFinished(item)
            }

            override fun onFinish() {
                this@ClientTransManager.listener?.onProceedFinished()
            }

            override fun onCancel() {
                logInfo("trans finished")
                // Ends the run as FINISHED; this needs a task and a handshake from onOverview,
                // otherwise the !! calls throw.
                state = ConnectionPhase.FINISHED
                task!!.setStatus(state)
                task!!.statistics.endTs = System.currentTimeMillis()
                // Deletes the handshake_<transId>.pb file in the app data dir, and only logs the
                // Boolean result.
                File(Services.context.dataDir, "handshake_${handShake!!.transId}.pb").delete()
                    .also {
                        logVerbose("db delete done list db  && delete handshake result $it")
                    }
                Logger2.flush()
                this@ClientTransManager.listener?.onTransFinished()
            }

            override fun onChildAdded(child: TransEntity, groupId: Int) {
                logVerbose("onTransItemChildProceed with child(${child.id},${child.data.toDisplayString()})")
                this@ClientTransManager.listener?.onTransItemChildProceed(child, groupId)
            }

            override fun onChildRemoved(child: TransEntity) {
                this@ClientTransManager.listener?.onTransItemChildFinished(child)
            }

            override fun onOverview(overview: HandShake) {
                val workListSize = overview.groupsCount
                val sliceSize = overview.slicesCount
                // Example: a totalSize of 83886080 gives 80 after the two divisions by 1024 and 10
                // after dividing by 8, which is logged with an MB suffix.
                val totalSizeNeedProceed =
                    overview.totalSize / 1024 / 1024 / 8
                logInfo("onHandShake(),with slice size $sliceSize,workListSize:${workListSize},totalSizeNeedProceed:${totalSizeNeedProceed}MB")
                // buildTask reuses a registered task with the same transId, so a later handshake
                // for the same transfer extends that task.
                val newTask = TransTaskFactory.buildTask(overview)
                TransTaskManager.addTask(newTask)
                task = newTask
                if (TransTaskManager.getTask(task!!.id) == null) {
                    TransTaskManager.addTask(task!!)
                }
                // The first handshake is kept as is, and later ones are folded in: handshakeId and
                // extraInfo come from the newest, groups and extras are appended, and totalSize is
                // summed, so 100 then 50 gives 150.
                if (handShake == null) {
                    handShake = overview
                } else {
                    // Fold the newly received handshake into the one already held
                    val start = System.currentTimeMillis()
                    val newHandshake = HandShake.newBuilder(handShake!!)
                    newHandshake.setHandshakeId(overview.handshakeId)
                    newHandshake.addAllGroups(overview.groupsList)
                    newHandshake.addAllExtras(overview.extrasList)
                    newHandshake.setTotalSize(newHandshake.totalSize + overview.totalSize)
                    newHandshake.setExtraInfo(overview.extraInfo)
                    handShake = newHandshake.build()
                    logInfo(
                        "merged handshake ,size ${handShake?.slicesCount},id:${handShake?.handshakeId},workListSize:${handShake?.groupsCount}" +
                                ",totalSizeNeedProceed:${handShake!!.totalSize / 1024 / 1024 / 8}MB,time cost:${System.currentTimeMillis() - start}ms"
                    )
                }
                this@ClientTransManager.listener?.onHandShake(overview)
                state = ConnectionPhase.ONGOING
            }

            override fun onError(code: Int, msg: String, extra: String) {
                logError(
                    "send () with callback onError with code = [" + code + "], msg = [" + msg
                            + "],extra:" + extra
                )
                // Once the phase is FINISHED, an error no longer changes the phase, the task or
                // the listener, and only the log flush runs.
                if (state != ConnectionPhase.FINISHED) {
                    state = ConnectionPhase.ERROR
                    task?.setStatus(state)
                    task?.statistics?.endTs = System.currentTimeMillis()
                    // Code 3 maps to timeout and code 1 to unreachable, while other codes pass msg
                    // through.
                    val reason = if (code == 3) "timeout" else if (code == 1) "unreachable" else msg
                    listener?.onError(code, reason)
                }
                Logger2.flush()
            }

            // Replies to each slice with this device's current link status
            override fun readSliceBytes(slice: TransferSlice, proceed: Long): ByteArray {
                logVerbose("onSliceProceed:${slice.sliceId} with extra:$proceed")
                state = ConnectionPhase.ONGOING
                task!!.setStatus(state)
                listener?.onSliceTransferred(slice, proceed)
                // Needs application, a transToken with a transId and extraMap entries deviceBrand
                // and osName, and any missing one throws via !!. The JSON comes back as UTF-8
                // bytes.
                return DeviceInfo.toJsonFromFields(
                    LinkStatus.LINKED,
                    selfDeviceId,
                    state,
                    BatteryReceiver.getBatteryLevel(
                        application!!
                    ),
                    transToken!!.transId!!,
                    Services.isSysApp(),
                    extraMap["deviceBrand"]!!,
                    extraMap["osName"]!!
                ).toString().toByteArray(charset = Charsets.UTF_8)
            }

            override fun onSliceProceed(slice: TransferSlice, count: Int?) {
                this@ClientTransManager.listener?.onSliceProceed(slice, null, null)

                // Adds the slice size to the task's running byte count, so 4096 plus a 1024-byte
                // slice gives 5120.
                val proceedBytes = task!!.statistics.proceedBytes
                proceedBytes.set(
                    task!!.statistics.proceedBytes.get() + slice.size
                )
            }

            override fun onStart() {
                logInfo("onStart,client send start")
                this@ClientTransManager.listener?.onStart()
                handShake = null
            }
        })
    }
}
