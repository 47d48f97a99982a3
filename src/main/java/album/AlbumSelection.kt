package album

import com.ixnelia.obmevo.common.widget.album.AlbumItem
import com.ixnelia.obmevo.common.widget.album.BaseAlbumPresenter
import photo.CheckablePhotoItem

/**
 * Hands the backup's photos to the album picker and keeps their check states there.
 */
class AlbumSelection(private val items: List<CheckablePhotoItem>) : BaseAlbumPresenter() {
    override suspend fun loadItems(): List<AlbumItem> = items

    override fun setSelection(src: List<AlbumItem>, select: Boolean) {
        src.forEach { it.selectedState.value = select }
    }

    override fun isAllSelected(): Boolean = items.all { it.isSelected }
}
