package app.migration;

import androidx.room.Dao;

/**
 * Room DAO of the receiverApp table (apps still to install from a sender); ReceiverAppDaoImpl is
 * its committed generated implementation.
 */
@Dao
public interface ReceiverAppDao {
}
