/*
 * Restore service operations: restoring an app-data group or a single file, each reporting through
 * a MigrationCallback, plus unbinding.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.restore

import boxing.progress.BoxingFileGroup
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.MigrationCallback

interface RestoreBackend {
    fun restoreAppData(group: BoxingFileGroup, callback: MigrationCallback)
    fun restoreFile(file: FileBean, callback: MigrationCallback)

    fun unbind()

}
