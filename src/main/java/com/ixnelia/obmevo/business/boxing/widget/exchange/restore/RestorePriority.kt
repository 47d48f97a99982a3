package com.ixnelia.obmevo.business.boxing.widget.exchange.restore

/** Restore order lane: HIGH files are restored first, LOW ones (apps and their data) after them. */
enum class RestorePriority {
    HIGH, LOW
}
