/*
 * Looks up the file rows that belong to one parent id.
 */
package app.transfer.db

interface FileDao {

    fun listFilesByParent(parentId: String): List<FileEntity>

}
