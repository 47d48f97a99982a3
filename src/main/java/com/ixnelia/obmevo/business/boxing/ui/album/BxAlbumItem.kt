/*
 * Wraps a GroupSendBean as a shared album item. It exposes the file's url, its total size and its
 * picture-or-video kind, and keeps the item's selection in Compose state.
 */
package com.ixnelia.obmevo.business.boxing.ui.album

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.ixnelia.obmevo.common.widget.album.AlbumItem as BaseAlbumItem
import com.ixnelia.obmevo.common.widget.album.AlbumItemType
import com.ixnelia.obmevo.common.widget.album.FileModel
import app.fileselect.GroupSendBean

class BxAlbumItem(val item: GroupSendBean) : BaseAlbumItem {
    /**
     * The initial value is copied from item.isSelected once, when the wrapper is built; the bean's
     * flag is not read again after that.
     */
    private val selection = mutableStateOf(item.isSelected)

    override val path: String
        get() = item.fileBean.url

    override val payload: Any
        get() = FileModel(item.fileBean.url, item.fileBean.type)

    override fun size(): Long {
        return item.totalSize
    }

    override val itemType: AlbumItemType
        get() = if (item.fileBean.type == 43) AlbumItemType.VIDEO else AlbumItemType.PIC

    override val selectedState: MutableState<Boolean>
        get() = selection
}
