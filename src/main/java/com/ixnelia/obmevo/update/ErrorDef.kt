/*
 * Source-only IntDef marker for parameters that lets lint restrict an Int to five of the
 * UpdateConstants error codes; ERROR_INTERRUPT and ERROR_NEED_CLOSE_LAST_SOCKET are not among
 * them.
 */
package com.ixnelia.obmevo.update

import androidx.annotation.IntDef
import com.ixnelia.obmevo.update.UpdateConstants.ERROR_FILE_GET_FAIL
import com.ixnelia.obmevo.update.UpdateConstants.ERROR_HOST_NULL
import com.ixnelia.obmevo.update.UpdateConstants.ERROR_PORT_IN_USE
import com.ixnelia.obmevo.update.UpdateConstants.ERROR_SOCKET
import com.ixnelia.obmevo.update.UpdateConstants.ERROR_UNKNOW_TYPE

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.SOURCE)
@IntDef(
    ERROR_UNKNOW_TYPE,
    ERROR_HOST_NULL,
    ERROR_PORT_IN_USE,
    ERROR_SOCKET,
    ERROR_FILE_GET_FAIL
)

annotation class ErrorDef
