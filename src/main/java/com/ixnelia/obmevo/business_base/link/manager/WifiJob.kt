/*
 * Immutable value holding restart and close flags plus a completion callback.
 */
package com.ixnelia.obmevo.business_base.link.manager

data class WifiJob(
    val needRestart: Boolean,
    val needClose: Boolean,
    val onComplete: () -> Unit
)
