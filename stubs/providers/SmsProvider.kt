// Stand-in for the telephony SMS provider (content://sms): one table of messages with the columns
// the SMS migration reads and writes.
package providers

import android.net.Uri

class SmsProvider : TableProvider(
    mapOf(
        "sms" to listOf(
            "thread_id", "address", "person", "date", "date_sent", "protocol", "read", "status", "type",
            "reply_path_present", "subject", "body", "service_center", "locked", "sub_id", "error_code",
            "creator", "seen", "association_id", "group_msg_id", "imsi", "uuid", "is_favorite", "sim_id"
        )
    )
) {
    /** content://sms, content://sms/inbox ... all name the one message table. */
    override fun tableOf(uri: Uri): String = "sms"

    companion object {
        const val AUTHORITY = "sms"
    }
}
