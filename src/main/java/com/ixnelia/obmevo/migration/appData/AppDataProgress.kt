/*
 * Counters for a batch of submitted, collected and completed data items.
 */
package com.ixnelia.obmevo.migration.appData

data class AppDataProgress(var submitCount: Int = 0,
                           var collectedCount: Int = 0,
                           var completedCount: Int = 0) {
    /**
     * Items collected but not yet completed: 7 collected and 5 completed leave 2.
     */
    val pendingCount: Int get() = collectedCount - completedCount

    /**
     * Also true when nothing was submitted, since 0 >= 0.
     */
    val isCompleted: Boolean
        get() = completedCount >= submitCount

    override fun toString(): String = "AppDataProgress(submitCount=$submitCount," +
            "collectedCount=$collectedCount,completedCount=$completedCount," +
            "pendingCount=$pendingCount)"
}
