/*
 * Immutable record of one message's thread, identifiers, date and type.
 */
package sms.model

data class SimpleSms(
    val thread_id: Long,
    val uuid: String,
    val address: String,
    val date: Long,
    val isFavorite: Int? = null,
    val type: Int
)
