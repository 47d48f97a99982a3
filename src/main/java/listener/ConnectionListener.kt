package listener

/**
 * Result of a connect or publish request: the linked peer, or an error code with its reason.
 */
interface ConnectionListener<in T> {
    fun onSuccess(result: T?)

    fun onFailure(code: Int, extra: String)
}
