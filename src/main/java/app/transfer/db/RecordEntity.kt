/*
 * Holds a record's id and creation time, with groups and pendingApps set afterwards.
 */
package app.transfer.db

/**
 * 迁移记录会话
 */
data class RecordEntity(

    val uniqueId: String,

    val createTime: Long
) {

    /**
     * Must be assigned before it is read, as loadRecord does.
     */
    lateinit var groups: List<GroupEntity>

    lateinit var pendingApps: List<AppEntity>

    override fun toString(): String {
        return "CtRecordEntity(uniqueId=$uniqueId, createTime=$createTime)"
    }

}
