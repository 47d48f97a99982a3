/*
 * Turns a HandShake into a TransTask keyed by its transId, either by extending a task already held
 * by TransTaskManager or by creating a fresh one. Both paths map each group info to a TransGroup
 * of TransFile entries and store it in the task's input by groupId. They differ in how byte totals
 * and timestamps are set. The factory does not register a new task itself; ClientTransManager adds
 * it.
 */
package transfer2

import app.transfer.group.TransGroup
import app.transfer.task.TransTask
import app.transfer.task.TransTaskManager
import com.ixnelia.obmevo.base.logger.core.Logger3
import com.ixnelia.obmevo.business_base.link.TransFile
import protocol.HandShake
import token.ConnectionPhase
import java.util.Vector

object TransTaskFactory {

    @JvmStatic
    fun buildTask(handShake: HandShake): TransTask<TransGroup<TransFile>> {
        // A non-null lookup means a handshake for this transfer was already seen, so its groups
        // are merged into the existing task.
        val newTask = TransTaskManager.getTask(handShake.transId)
        if (newTask != null) {
            Logger3.d(
                "BX-BIZ_LINK",
                "AbstractTransManager",
                "parseHandShake2Task with reuse task: $newTask,merge new size ${handShake.groupsCount}"
            )

            handShake.groupsList.forEach { groupInfo ->
                val group = TransGroup<TransFile>(
                    groupInfo.groupId,
                    groupInfo.name,
                    0L,
                    Vector(),
                    associationGroupKey = groupInfo.associationGroupKey,
                    associationGroupCount = groupInfo.associationGroupCount
                )
                // group.proceed starts at 0 and sums each file length, so files of 100 and 250
                // bytes give 350.
                groupInfo.transItemsList.forEach { item ->
                    val transFile = TransFile(
                        item.entityId.toString(),
                        item.suggestSaveDir + item.name,
                        item.fileLength,
                        item.name,
                        item.fileType
                    )
                    group.proceed = group.proceed + item.fileLength
                    group.entries.add(transFile)
                }
                // A groupId already present in input is replaced rather than merged.
                newTask.input[groupInfo.groupId] = group
            }
            // On reuse, ackBytes and taskFileBytes grow by this handshake's totalSize, so 300 plus
            // 200 gives 500.
            newTask.statistics.ackBytes.set(
                newTask.statistics.ackBytes.get() + handShake.totalSize
            )
            newTask.taskFileBytes = newTask.taskFileBytes + handShake.totalSize
            Logger3.d(
                "BX-BIZ_LINK",
                "AbstractTransManager",
                "parseHandShake2Task with reused task rebuild info: $newTask}"
            )
            return newTask
        } else {
            Logger3.d(
                "BX-BIZ_LINK",
                "AbstractTransManager",
                "parseHandShake2Task new"
            )


            val task =
                TransTask<TransGroup<TransFile>>(handShake.transId)
            handShake.groupsList.forEach { groupInfo ->
                val group = TransGroup<TransFile>(
                    groupInfo.groupId,
                    groupInfo.name,
                    0L,
                    Vector(),
                    associationGroupKey = groupInfo.associationGroupKey,
                    associationGroupCount = groupInfo.associationGroupCount
                )
                // The file path is suggestSaveDir joined directly to name, so "/sdcard/in/" and
                // "a.jpg" give "/sdcard/in/a.jpg".
                groupInfo.transItemsList.forEach { item ->
                    val transFile = TransFile(
                        item.entityId.toString(),
                        item.suggestSaveDir + item.name,
                        item.fileLength,
                        item.name,
                        item.fileType
                    )
                    group.proceed = group.proceed + item.fileLength
                    group.entries.add(transFile)
                }
                task.input[groupInfo.groupId] = group
            }
            // A new task gets both timestamps set to now, status ONGOING and ackBytes ending at
            // the handshake's totalSize, while taskFileBytes adds totalSize to its starting value.
            task.statistics.handshakeTs = System.currentTimeMillis()
            task.statistics.sendTs = System.currentTimeMillis()
            task.statistics.ackBytes.set(0L)
            task.setStatus(ConnectionPhase.ONGOING)
            task.statistics.ackBytes.set(handShake.totalSize)
            task.taskFileBytes = task.taskFileBytes + handShake.totalSize
            return task
        }
    }
}
