/*
 * Contract for a task that produces its backup in one call.
 */
package com.ixnelia.obmevo.migration.base

interface Backupable {
    fun backup()
}
