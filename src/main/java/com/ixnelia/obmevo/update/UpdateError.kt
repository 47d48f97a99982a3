/*
 * Pairs an ErrorDef error code with an optional cause, reported to listeners and in
 * UpdateState.Error.
 */
package com.ixnelia.obmevo.update

data class UpdateError(@ErrorDef val errorCode: Int, var exception: Throwable? = null)
