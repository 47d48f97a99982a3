/*
 * Base record for one launcher favorites row: placement (container, screen, cell, span) plus type,
 * category and title. Unset fields hold -1 and spans default to 1. Subclasses assign type in their
 * own init, which runs after this one.
 */
package app.launcher.backup

import logging.BaseLogger

open class ItemInfo(info: ItemInfo? = null) : BaseLogger("BX-MIGRATION") {
    var id: Long = -1L
    var container: Long = -1L
    var screen: Long = -1L
    var cellX = -1
    var cellY = -1
    var spanX = 1
    var spanY = 1
    var cellIndex = 1
    var columnCount = 1
    var category = -1
    var cloneId = LauncherFavorites.defaultCloneId
    var type = 0
    var title: CharSequence? = null
    var dropPos: IntArray? = null

    /**
     * Only id, type, container, screen, cell and span are copied; category, title, cloneId and
     * dropPos keep their defaults.
     */
    init {
        if (info != null) {
            id = info.id
            type = info.type
            container = info.container
            screen = info.screen
            cellX = info.cellX
            cellY = info.cellY
            spanX = info.spanX
            spanY = info.spanY
        }
    }

    override fun toString(): String {
        return "Item(id=$id type=$type container=$container screen=$screen cellX=$cellX cellY=$cellY spanX=$spanX spanY=$spanY category=$category dropPos=$dropPos)"
    }

    companion object
}
