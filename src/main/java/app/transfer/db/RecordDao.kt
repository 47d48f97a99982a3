/*
 * Finds a record by uniqueId, or null when none matches.
 */
package app.transfer.db

interface RecordDao {

    fun findRecord(uniqueId: String): RecordEntity?

}
