package photo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.ixnelia.obmevo.common.widget.album.AlbumItem
import com.ixnelia.obmevo.common.widget.album.AlbumItemType

/**
 * A photo of the backup's selection as an album picker item; it starts checked.
 */
class CheckablePhotoItem(val wrapper: PhotoInfoWrapper) : AlbumItem {
    override val selectedState: MutableState<Boolean> = mutableStateOf(true)

    override val payload: Any
        get() = wrapper

    override val itemType: AlbumItemType
        get() = AlbumItemType.PIC

    override fun size(): Long = wrapper.photoInfo.size

    override val path: String
        get() = wrapper.photoInfo.path ?: wrapper.photoInfo.uri?.toString() ?: ""

    /** The check state the backup screen sets when the photo item is checked or cleared. */
    val checkedState: MutableState<Boolean>
        get() = selectedState

    fun isChecked(): Boolean = isSelected
}
