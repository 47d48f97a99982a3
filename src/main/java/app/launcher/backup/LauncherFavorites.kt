/*
 * Singleton implementation of FavoritesColumns that adds placement column names, container and
 * screen ids, and further item-type codes. Its getters supply the query projection and folder type
 * check in LauncherDbBackup, and the column name strings are reachable only through them.
 */
package app.launcher.backup

import android.net.Uri

object LauncherFavorites : FavoritesColumns {
    val CONTENT_URI: Uri =
        Uri.parse("content://com.meizu.flyme.launcher.settings/favorites?notify=true")
    private val CONTAINER = "container"
    /**
     * Negative containers mark top-level desktop or hotseat items; queryItems treats only positive
     * containers as folder ids.
     */
    val CONTAINER_DESKTOP = -100
    val CONTAINER_HOTSEAT = -101
    private val SCREEN = "screen"
    private val CELL_X = "cellX"
    private val CELL_Y = "cellY"
    private val SPAN_X = "spanX"
    private val SPAN_Y = "spanY"
    private val CATEGORY = "category"
    private val CLONE_ID = "cloneId"
    val defaultCloneId = 0
    private val ITEM_TYPE_SHORTCUT_ID = 1
    val ITEM_TYPE_FOLDER = 2
    /**
     * queryItems keeps only types 0, 1 and 2, so rows with type 3 or 4 are skipped during backup.
     */
    val ITEM_TYPE_APPWIDGET = 3
    val ITEM_TYPE_LIVE_FOLDER = 4
    val SCREEN_ID_FIRST = 1000
    val SCREEN_ID_SECOND = 1001
    val SCREEN_ID_THIRD = 1002
    private val APPWIDGET_ID = "appWidgetId"
    private val APPWIDGET_PROVIDER = "appWidgetProvider"
    private val IS_SHORTCUT = "isShortcut"
    private val URI_COLUMN = "uri"
    private val DISPLAY_MODE = "displayMode"

    fun getContainerColumn(): String {
        return CONTAINER
    }

    fun getScreenColumn(): String {
        return SCREEN
    }

    fun getCellXColumn(): String {
        return CELL_X
    }

    fun getFolderType(): Int {
        return ITEM_TYPE_FOLDER
    }

    fun getCellYColumn(): String {
        return CELL_Y
    }

    fun getSpanXColumn(): String {
        return SPAN_X
    }

    fun getSpanYColumn(): String {
        return SPAN_Y
    }

    fun getCategoryColumn(): String {
        return CATEGORY
    }

    fun getAppWidgetIdColumn(): String {
        return APPWIDGET_ID
    }
}
