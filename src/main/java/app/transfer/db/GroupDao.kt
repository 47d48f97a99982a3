/*
 * Looks up the group rows that belong to one parent id.
 */
package app.transfer.db

interface GroupDao {

    fun listGroupsByParent(parentId: String): List<GroupEntity>

}
