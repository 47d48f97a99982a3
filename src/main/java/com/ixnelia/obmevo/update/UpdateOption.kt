/*
 * Settings for one update run; port defaults to UPDATE_SERVER_PORT when lowVersionCode exceeds
 * 10000170, otherwise to 9666.
 */
package com.ixnelia.obmevo.update

import android.content.Context
import kotlinx.coroutines.flow.FlowCollector

data class UpdateOption(
    val context: Context,
    @VersionDef
    val versionType: Int,
    val highVersionCode: Long,
    val lowVersionCode: Long,
    val port: Int = if (lowVersionCode > 1000_0170) UpdateConstants.UPDATE_SERVER_PORT else 9666,
    val host: String? = null,
    val flow: FlowCollector<UpdateState>? = null
)
