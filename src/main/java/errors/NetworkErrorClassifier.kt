/*
 * Turns an exception into an integer code; branches are tested in order, the first match wins, and
 * anything unmatched gives 0.
 */
package errors

import com.google.protobuf.InvalidProtocolBufferException
import java.io.IOException
import java.net.BindException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException

object NetworkErrorClassifier {

    fun toErrorCode(e: Exception) = when {
        e is InvalidProtocolBufferException -> 6
        e is BindException -> 5
        // A null message never matches; these message cases must come before the plain
        // SocketException branch, which would otherwise catch them.
        e is SocketException && e.message.contentEquals("Broken pipe") -> 5
        e is ConnectException ||
            e is NoRouteToHostException ||
            (e is SocketException && e.message.contentEquals("Software caused connection abort")) -> 1
        e is SocketTimeoutException -> 3
        e is SocketException -> 2
        e is IOException -> 4
        else -> 0
    }
}
