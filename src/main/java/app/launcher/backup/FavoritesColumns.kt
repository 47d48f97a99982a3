/*
 * Defines the favorites table's column names and item-type codes as companion members of an
 * interface extending BaseColumns, so implementers also see _ID. The column name strings stay
 * private and are reached only through getter functions, which the backup query uses to build its
 * projection and check row types.
 */
package app.launcher.backup

import android.provider.BaseColumns

interface FavoritesColumns : BaseColumns {
    companion object ColumnNames {
        private val TITLE = "title"
        private val INTENT = "intent"
        private val ITEM_TYPE = "itemType"
        val ITEM_TYPE_APPLICATION = 0
        val ITEM_TYPE_SHORTCUT = 1
        val ICON_TYPE = "iconType"
        val ICON_PACKAGE = "iconPackage"
        val ICON_RESOURCE = "iconResource"
        val ICON = "icon"
        val ICON_TYPE_RESOURCE = 1

        fun getTitleColumn(): String {
            return TITLE
        }

        fun getIntentColumn(): String {
            return INTENT
        }

        fun getItemTypeColumn(): String {
            return ITEM_TYPE
        }

        fun getApplicationType(): Int {
            return ITEM_TYPE_APPLICATION
        }

        fun getShortcutType(): Int {
            return ITEM_TYPE_SHORTCUT
        }
    }
}
