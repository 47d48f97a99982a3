/*
 * Describes one selectable album entry with its payload, type, size and path, holding selection in
 * Compose mutable state.
 */
package com.ixnelia.obmevo.common.widget.album

import androidx.compose.runtime.MutableState

interface AlbumItem {
    /**
     * 状态
     */
    val selectedState: MutableState<Boolean>

    /**
     * Reading through selectedState lets Compose recompose when selection flips.
     */
    val isSelected: Boolean
        get() = selectedState.value

    /**
     * 原始负载
     */
    val payload: Any

    /**
     * 类型
     */
    val itemType: AlbumItemType

    fun size(): Long

    val path: String
}
