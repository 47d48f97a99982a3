package com.ixnelia.obmevo.business.boxing.widget.typeselect

/**
 * Loading stage of one type row, in order: states before CACHED are not refreshed from the cache,
 * states from UPDATING on are not refreshed again (except the settings row).
 */
enum class LoadState {
    INIT, LOADING, NEED_PERMISSION, CACHED, UPDATING, SUCCESS, EMPTY
}
