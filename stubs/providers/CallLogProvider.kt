// Stand-in for the call log provider (content://call_log/calls) with the columns the call log
// migration and the local call log backup read and write (the vendor's call log columns too).
package providers

class CallLogProvider : TableProvider(
    mapOf(
        "calls" to listOf(
            "number", "date", "duration", "type", "new", "is_read", "name", "numbertype", "numberlabel",
            "countryiso", "presentation", "subscription_id", "geocoded_location", "normalized_number",
            "formatted_number", "rejecttype", "uuid", "calltype", "ext_type", "data_usage", "net_type",
            "speed_dial_delete", "record_uuid", "imsi", "simid"
        )
    )
) {
    companion object {
        const val AUTHORITY = "call_log"
    }
}
