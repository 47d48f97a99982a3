/*
 * Finishes a contacts restore by deleting the extracted folder, then reporting completion with the
 * count captured at construction rather than the second argument.
 */
package com.ixnelia.obmevo.migration.message.contact

import com.ixnelia.obmevo.base.common.utils.FileUtils

class ContactsRestoreCallback(
    private val restoreFolder: String,
    private val task: ContactsTask,
    private val totalCount: Int
) : (Int, Int) -> Unit {
    override fun invoke(integer: Int, totalCount: Int) {
        FileUtils.deleteFolder(restoreFolder)
        task.restoreCompleted(integer, this.totalCount)
    }
}
