// Stand-in for the system call log provider (content://call_log/calls): the columns the call log
// backup reads and restores.
package providers

class CallLogProvider : TableProvider(
    mapOf(
        "calls" to listOf(
            "number", "presentation", "date", "duration", "type", "new", "name", "countryiso",
            "is_read", "geocoded_location", "normalized_number", "formatted_number"
        )
    )
) {
    companion object {
        const val AUTHORITY = "call_log"
    }
}
