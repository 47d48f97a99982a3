/*
 * Listener for a request's stage changes, final result or error. The STAGE_PROGRESS stage carries
 * an integer progress value in extra.
 */
package com.ixnelia.obmevo.common.widget.request

interface RequestCallback<REQUEST, RESULT> {
    companion object {
        const val STAGE_PROGRESS = 1
    }

    fun onStage(request: REQUEST, stage: Int, extra: Any? = null)

    fun onResult(request: REQUEST, result: RESULT)

    fun onError(request: REQUEST, exception: Exception)
}
