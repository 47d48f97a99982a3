/*
 * Maps any exception to integer code 5, PackException included.
 */
package app.error

import pack.PackException

object ErrorMapper {
    fun classify(e: Exception): Int {
        return when (e) {
            is PackException -> 5
            else -> 5
        }
    }
}
