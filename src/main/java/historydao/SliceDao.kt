package historydao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixnelia.obmevo.business_base.link.db.SlicesEntity

@Dao
interface SliceDao {

    /**
     * sliceId is the key, so a slice of the same id replaces the older row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(slice: SlicesEntity)

    @Query("SELECT * FROM slices WHERE deviceId = :deviceId AND transId = :transId AND handshakeId = :handshakeId")
    fun listSlices(deviceId: String, transId: Int, handshakeId: Int): List<SlicesEntity>
}
