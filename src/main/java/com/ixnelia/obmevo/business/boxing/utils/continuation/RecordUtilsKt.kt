/*
 * Turns a stored RecordEntity back into the forms the transfer code uses. It gives a per-type
 * progress summary, the pending app selection, and task groups that hold only the files not yet
 * complete.
 */
package com.ixnelia.obmevo.business.boxing.utils.continuation

import app.transfer.db.RecordEntity
import app.transfer.group.TransGroup
import com.ixnelia.obmevo.business.boxing.widget.typeselect.resolveFileNumber
import com.ixnelia.obmevo.business_base.link.transmgr.TransferSum
import com.ixnelia.obmevo.business_base.link.transmgr.TransferSummary
import com.ixnelia.obmevo.migration.base.AppDataSelectBean
import com.ixnelia.obmevo.migration.base.FileBean
import java.util.LinkedHashMap
import java.util.Vector
import kotlin.math.max

/**
 * Sums are grouped by file type in first-seen order, and a complete file of 100 plus an incomplete
 * one of 50 of the same type gives processedSum 100 and impreciseSum 150.
 */
fun RecordEntity.toTransferSummary(): TransferSummary {
    val processArray = LinkedHashMap<Int, TransferSum>()
    groups.forEach { group ->
        group.files.forEach { file ->
            val fileType = file.fileBean.type
            val tSum = processArray.getOrPut(fileType) {
                TransferSum(fileType, 0L, 0L, 0)
            }
            val fileSize = file.fileBean.size
            tSum.processedSum += if (file.isComplete) fileSize else 0L
            tSum.impreciseSum += fileSize
            tSum.displayCount += file.fileBean.resolveFileNumber()
            // This resets the count after each file is added, so earlier additions are discarded.
            if (fileType == 19 || fileType == 20) {
                //这两种类型无论有多少项都只算一个转移项
                tSum.displayCount = 1
            }
            // Only files whose package is still in pendingApps add their app data size, with a
            // negative size counted as 0, plus one extra item when withClone is set.
            if (fileType == 30) {
                if (pendingApps.any { it.pkgName == file.fileBean.pkgName }) {
                    tSum.impreciseSum += max(0L, file.fileBean.app!!.getTotalDataSize())
                    tSum.displayCount += if (file.fileBean.app!!.withClone) 1 else 0
                }
            }
        }
    }
    return TransferSummary(processArray.values.toList())
}

fun RecordEntity.toAppDataList(): List<AppDataSelectBean> {
    return pendingApps.map { AppDataSelectBean(it.pkgName, it.withClone) }
}

/**
 * Completed files are dropped, so a fully finished group comes back as an empty group rather than
 * being removed.
 */
fun RecordEntity.toTransferTaskGroups(): List<TransGroup<FileBean>> {
    return groups.map { g ->
        TransGroup(g.groupId, g.name, g.proceed,
            Vector(g.files.filter { !it.isComplete }.map { it.fileBean }))
    }
}
