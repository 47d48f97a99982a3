/*
 * A serializable token holding the client and server device ids and a transfer id.
 */
package token

import java.io.Serializable

data class TransToken(
    val deviceIdClient: String? = "",
    val deviceIdServer: String? = "",
    val transId: Int? = 100,
    private val remoteHost: String? = null
) : Serializable
