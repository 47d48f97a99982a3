/*
 * onForeground defaults to doing nothing, while onBackground must be implemented.
 */
package com.ixnelia.obmevo.common.widget.utils

interface ForegroundListener {
    fun onForeground() {

    }

    fun onBackground()
}
