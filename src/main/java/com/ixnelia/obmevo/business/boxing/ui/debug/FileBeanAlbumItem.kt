/*
 * Adapts a migration FileBean to the album item interface, taking the path and size from the bean.
 */
package com.ixnelia.obmevo.business.boxing.ui.debug

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.ixnelia.obmevo.common.widget.album.AlbumItem
import com.ixnelia.obmevo.common.widget.album.AlbumItemType
import com.ixnelia.obmevo.common.widget.album.FileModel
import com.ixnelia.obmevo.migration.base.FileBean

class FileBeanAlbumItem(val file: FileBean) : AlbumItem {

    override val path: String get() {
        return file.url
    }

    /**
     * Builds a new FileModel from the url and type on every read.
     */
    override val payload: Any
        get() = FileModel(file.url, file.type)

    // Holds one selected state for the lifetime of this item.
    override val selectedState: MutableState<Boolean> = mutableStateOf(true)

    /**
     * Always PIC, whatever file.type holds.
     */
    override val itemType: AlbumItemType get() {
        return AlbumItemType.PIC
    }

    override fun size(): Long {
        return file.size
    }

}
