package providers

import android.os.storage.StorageManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowStorageManager
import java.util.UUID

/**
 * The storage service's answer to how much an app may still write on a volume (Robolectric's own
 * storage service answers 0): a phone with 64 GB free. Tests name it in @Config(shadows = ...).
 */
@Implements(StorageManager::class)
class StorageSpace : ShadowStorageManager() {
    @Implementation
    protected fun getAllocatableBytes(storageUuid: UUID): Long = 64L shl 30
}
