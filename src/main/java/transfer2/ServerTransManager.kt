/*
 * Drives the receiving side of a transfer. startReceive gives transComponent a callback that
 * builds and registers a task from the handshake, tracks the connection phase and forwards each
 * event to the listener. The phase becomes ONGOING when receiving starts and PREPARED on onStart.
 * It then becomes FINISHED on onCancel, or ERROR on a reported error. For each transferred slice,
 * the callback updates the byte statistics and returns this device's status as JSON bytes. reply
 * is a separate pass-through to transComponent.
 */
package transfer2

import app.battery.BatteryReceiver
import message.PushMessage
import obmevo.device.DeviceInfo
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.logger.core.Logger2
import app.transfer.group.TransEntity
import app.transfer.group.TransGroup
import app.transfer.task.TransTaskManager
import file.toDisplayString
import task.TaskResult
import session.TransferCallback
import protocol.HandShake
import protocol.TransferSlice
import token.ConnectionPhase
import link.LinkStatus

/**
 * Replies to the listener's onStart, and onHandShake once one has arrived, when already receiving,
 * and does not call receive a second time.
 */
class ServerTransManager : AbstractTransManager("ServerTransManager") {

    /**
     * Holds the latest handshake from the sender, so that a repeated startReceive can replay it to
     * the listener.
     */
    var handShake: HandShake? = null

    fun startReceive() {
        logInfo("startReceive with status $state ")
        if (state == ConnectionPhase.ONGOING || state == ConnectionPhase.PREPARED) {
            listener?.onStart()
            handShake?.let { listener?.onHandShake(it) }
            logError("the server is already ongoing,abort repeat invoked action ")
            return
        }
        // Set before receive is called, so a second call made while the component is still
        // starting already takes the early return.
        state = ConnectionPhase.ONGOING
        transComponent.receive(object : TransferCallback<TransGroup<TransEntity>> {
            override fun onOverview(overview: HandShake) {
                logInfo("onHandShake()")
                handShake = overview
                // The task factory reads the handshake that was just stored, and the task it
                // builds becomes the current task.
                val newTask = TransTaskFactory.buildTask(handShake!!)
                TransTaskManager.addTask(newTask)
                task = newTask
                logInfo("onHandShake currentTask = $task")
                if (TransTaskManager.getTask(task!!.id) == null) {
                    TransTaskManager.addTask(task!!)
                    logInfo("onHandShake with ts:${task!!.statistics.sendTs}")
                }
                this@ServerTransManager.listener?.onHandShake(overview)
            }

            override fun onStart() {
                logInfo("start,ServerTrans")
                state = ConnectionPhase.PREPARED
                // The safe call skips the status update when no handshake has created a task yet.
                task?.setStatus(state)
                this@ServerTransManager.listener?.onStart()
            }

            override fun onChildAdded(child: TransEntity, groupId: Int) {
                logVerbose("onTransItemChildProceed with child(${child.id},${child.data.toDisplayString()})")
                this@ServerTransManager.listener?.onTransItemChildProceed(child, groupId)
            }

            override fun onChildRemoved(child: TransEntity) {
                this@ServerTransManager.listener?.onTransItemChildFinished(child)
            }

            // Callback names and listener names cross over here: an added item is reported as
            // finished, and a removed item is reported as proceeding.
            override fun onItemAdded(item: TransGroup<TransEntity>) {
                this@ServerTransManager.listener?.onTransItemFinished(item)
            }

            override fun onItemRemoved(item: TransGroup<TransEntity>) {
                logDebug("onTransItemProceed with group(${item.id},${item.name})")
                this@ServerTransManager.listener?.onTransItemProceed(item)
            }

            override fun onSliceProceed(
                slice: TransferSlice,
                pendingCount: Int?
            ) {
                this@ServerTransManager.listener?.onSliceProceed(slice, pendingCount)
            }

            override fun onCancel() {

                // onCancel closes the task. It stamps endTs, logs the elapsed whole seconds since
                // sendTs, marks the phase FINISHED and flushes the logs before it notifies the
                // listener.
                task!!.statistics.endTs = System.currentTimeMillis()
                val currentTs = task!!.statistics.endTs
                logInfo("onTransFinished with time:${(currentTs - (task!!.statistics.sendTs)) / 1000}s")
                state = ConnectionPhase.FINISHED
                task!!.setStatus(state)
                Logger2.flush()
                this@ServerTransManager.listener?.onTransFinished()
            }

            override fun onFinish() {
                logInfo("onProceedFinished")
                this@ServerTransManager.listener?.onProceedFinished()
            }

            override fun onError(code: Int, msg: String, extra: String) {
                logError("onError with code:$code,msg: $msg,extra:$extra")
                // Only the first reported error reaches the listener and stamps endTs. Later
                // errors are only logged and flushed.
                if (state != ConnectionPhase.ERROR) {
                    // these segment errors are not reported to the listener
                    if (extra == "BX-CUTTER" && code == 5) {
                        logError("on seg io error,abort this error msg")
                        return
                    }
                    if (extra == "BX-TRANSFER" && code == 6) {
                        logError("on seg proto data invalid,abort this error msg")
                        return
                    }
                    state = ConnectionPhase.ERROR
                    task?.setStatus(state)
                    task?.statistics?.endTs = System.currentTimeMillis()
                    this@ServerTransManager.listener?.onError(code, msg)
                }
                Logger2.flush()
            }

            override fun readSliceBytes(slice: TransferSlice, proceed: Long): ByteArray {
                // Adds this slice's size to the task's running byte total before the speed is
                // computed.
                task!!.statistics.proceedBytes.set(task!!.statistics.proceedBytes.get() + slice.size)
                // Gives whole MB over whole seconds. The added 1000 ms keeps the divisor at one
                // second or more. For example, 50 MiB at 9.5 s gives 10500 / 1000 = 10, and 50 /
                // 10 = 5.
                val speed =
                    (task!!.statistics.proceedBytes.get() / 1024 / 1024) / ((System.currentTimeMillis() + 1000 - task!!.statistics.sendTs)/1000)
                logVerbose("speed=${speed}MB/s,task:$task,on slice ${slice.sliceId},with extra:$proceed")
                this@ServerTransManager.listener?.onSliceTransferred(slice, proceed)
                val transId = transToken!!.transId!!
                val isSystemApp = Services.isSysApp()
                val deviceLabel = extraMap["deviceBrand"] as String
                val osLabel = extraMap["osName"] as String
                // The value returned for each slice is this device's status as JSON: link state,
                // task phase, battery level, transfer id, and the brand and OS labels taken from
                // extraMap.
                return DeviceInfo.toJsonFromFields(
                    status = LinkStatus.LINKED,
                    deviceId = selfDeviceId,
                    taskStatus = state,
                    batteryPercent = BatteryReceiver.getBatteryLevel(application!!),
                    transId = transId,
                    isSystemApp = isSystemApp,
                    deviceBrand = deviceLabel,
                    osName = osLabel
                ).toString().toByteArray()
            }
        })
    }

    /**
     * Passes the optional builder straight to transComponent. By default no builder is given.
     */
    fun reply(reply: ((TaskResult<PushMessage>) -> PushMessage)? = null) {
        logInfo("reply with  status: $state ${hashCode()}")
        transComponent.reply(reply = reply)
    }

}
