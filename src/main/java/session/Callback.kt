/*
 * Base lifecycle callback; the start and error hooks default to no-ops.
 */
package session

interface Callback<T> {
    fun onStart() {}
    fun onError(code: Int, msg: String, extra: String) {}
}
