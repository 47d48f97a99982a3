/*
 * One group of a record, with its file rows in files.
 */
package app.transfer.db

data class GroupEntity(
    val uniqueId: String,

    val parentId: String,

    val groupId: Int,

    val name: String,

    var proceed: Long,

    ) {

    /**
     * Reading it before assignment throws; RecordRepository.loadRecord fills it.
     */
    lateinit var files: List<FileEntity>

    override fun toString(): String {
        return "CtGroupEntity(uniqueId=$uniqueId, parentId=$parentId, groupId=$groupId, name=$name, proceed=$proceed)"
    }
}
