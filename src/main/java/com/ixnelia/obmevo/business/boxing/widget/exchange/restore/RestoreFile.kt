/*
 * An item held in restore queues, identified by key and routed by priority.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.restore

interface RestoreFile {

    val key: String

    val isPaused: Boolean

    val priority: RestorePriority
}
