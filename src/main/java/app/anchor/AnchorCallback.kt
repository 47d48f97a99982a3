/*
 * Callback receiving an elapsed time and per-task costs keyed by id.
 */
package app.anchor

interface AnchorCallback {
    /**
     * 耗时回调
     */
    fun onElapsed(costTime: Long) {}

    /**
     * 耗时回调
     */
    fun onResult(result: MutableMap<Int, Long>)
}
