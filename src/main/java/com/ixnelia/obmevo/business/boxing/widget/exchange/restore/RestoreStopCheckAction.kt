/*
 * Cancel action that reports a recovery-stop event with false.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.restore

import app.analytics.TransferEventReporter

object RestoreStopCheckAction : () -> Unit {

    override fun invoke() {
        TransferEventReporter.reportStopRecovery(false)
    }
}
