/*
 * Rebuilds a record with its groups and each group's files from one Room database that the
 * companion object opens lazily. Callers go through repository.
 */
package app.transfer.db

import androidx.room.Room
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.business.boxing.utils.continuation.db.CtDb

class RecordRepository {

    fun loadRecord(recordId: String): RecordEntity? {
        val sessionDao: RecordDao = database.sessionDao()
        val groupDao: GroupDao = database.transferDao()
        val fileDao: FileDao = database.contentDao()
        // An unknown id returns null before any group or file query runs.
        val session = sessionDao.findRecord(recordId) ?: return null
        val groups = groupDao.listGroupsByParent(session.uniqueId).toMutableList()
        session.groups = groups
        groups.forEach {
            it.files = fileDao.listFilesByParent(it.uniqueId).toMutableList()
        }
        return session
    }

    companion object {
        /**
         * Built on first use, and fallbackToDestructiveMigration wipes stored data when the schema
         * version changes with no migration.
         */
        private val database: CtDb by lazy {
            Room.databaseBuilder(
                Services.context, CtDb::class.java, "ctDb.db"
            ).fallbackToDestructiveMigration().build()
        }

        val repository: RecordRepository by lazy { RecordRepository() }
    }
}
