/*
 * Hooks a caller supplies to the album picker: optional lifecycle callbacks, item loading,
 * selection updates, and extra Composable content that defaults to none.
 */
package com.ixnelia.obmevo.common.widget.album

import androidx.compose.runtime.Composable

interface AlbumPresenter {
    fun onCreate() {}

    fun onDestroy() {}

    suspend fun loadItems(): List<AlbumItem>
    /**
     * 刷新选择状态
     */
    fun setSelection(src: List<AlbumItem>, select: Boolean)

    fun isAllSelected(): Boolean

    val content: (@Composable () -> Unit)?get() = null
}
