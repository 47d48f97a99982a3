package historydao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixnelia.obmevo.business_base.link.db.HandShakeEntity

@Dao
interface HandshakeDao {

    /**
     * deviceId is the key, so a new handshake to a device replaces the one kept for it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(handshake: HandShakeEntity)

    /**
     * Returns null when no handshake was sent to this device.
     */
    @Query("SELECT * FROM handshake WHERE deviceId = :deviceId")
    fun findByDevice(deviceId: String): HandShakeEntity?
}
