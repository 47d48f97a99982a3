/*
 * Tracks transfer progress for one file category, keeping every value in Compose state holders so
 * that any UI reading them recomposes on change. Callers set totalSize and totalCount, then pass
 * byte counts to updateProgress, which stores processed and derives state from it. percent,
 * getDisplayCount and getSizeText all compute display values from these same fields.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import app.boxing.RestoreState
import com.ixnelia.obmevo.base.common.utils.toSizeUnit
import com.ixnelia.obmevo.base.logger.core.Logger
import com.ixnelia.obmevo.business.boxing.widget.typeselect.FileType
import com.ixnelia.obmevo.business.boxing.widget.typeselect.getUnitLabel
import kotlin.math.max
import kotlin.math.min

class ExGoingModel(val type: FileType, val imgId: Int, val nameId: Int) {
    /**
     * Each property below only wraps one of these holders, so every read and write goes through
     * snapshot state rather than a plain field.
     */
    private val stateHolder = mutableStateOf(RestoreState.INIT)
    private val totalSizeHolder = mutableLongStateOf(0L)
    private val processedHolder = mutableLongStateOf(0L)

    private val totalCountHolder = mutableIntStateOf(0)
    private val itemCountHolder = mutableIntStateOf(0)

    var totalCount: Int
        get() = totalCountHolder.intValue
        set(value) {
            totalCountHolder.intValue = value
        }

    var itemCount: Int
        get() = itemCountHolder.intValue
        set(value) {
            itemCountHolder.intValue = value
        }

    var totalSize: Long
        get() = totalSizeHolder.longValue
        set(value) {
            totalSizeHolder.longValue = value
        }

    var processed: Long
        get() = processedHolder.longValue
        set(value) {
            processedHolder.longValue = value
        }

    var state: RestoreState
        get() = stateHolder.value
        set(value) {
            stateHolder.value = value
        }

    val percent: Int
        get() {
            // A zero total would make the division give NaN or infinity, so 0 is reported instead.
            if (totalSize == 0L) {
                return 0
            }

            // The float ratio is multiplied by 100, truncated, then clamped to 0..100; for
            // example, 250 of 1000 gives 25, and 1200 of 1000 is capped at 100.
            return max(0, min(100, (processed.toFloat() / (totalSize.toFloat()) * 100).toInt()))
        }


    fun updateProgress(newProcess: Long) {
        processed = newProcess

        // With totalSize 1000, a value of 0 or below gives INIT, 1..999 gives GOING, exactly 1000
        // gives SUCCESS, and anything above is logged and marked FAILURE; while totalSize is still
        // 0, any positive value falls to FAILURE.
        state = when {
            processed <= 0 -> RestoreState.INIT
            processed in 1..<totalSize -> RestoreState.GOING
            processed == totalSize -> RestoreState.SUCCESS
            else -> {
                Logger.instance.i(
                    "BX-BOXING",
                    "ExGoingModel",
                    "setProcess fai, type = $type, processed = $processed, size = $totalSize"
                )
                RestoreState.FAILURE
            }
        }
    }

    fun getDisplayCount(): Int {
        return when (type) {
            // App counts are estimated from byte progress rather than itemCount; percent 25 with
            // totalCount 8 gives 2.
            FileType.APP -> (percent.toFloat() / 100 * totalCount).toInt()
            else -> {
                itemCount
            }
        }
    }

    fun getSizeText(): String {
        return when (type) {
            FileType.CALL, FileType.CONTACT, FileType.SMS, FileType.CALENDAR -> "${
                totalSize.toSizeUnit()
            }  $totalCount${type.getUnitLabel()}"

            else -> "${totalSize.toSizeUnit()} ${getDisplayCount()}/$totalCount${type.getUnitLabel()}"  //totalSize.toSizeUnit()转为String
        }
    }
}
