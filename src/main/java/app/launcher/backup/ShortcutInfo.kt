/*
 * A launcher shortcut or application entry with its launch Intent; type starts as shortcut code 1,
 * and queryItems may overwrite it with 0 for applications.
 */
package app.launcher.backup

import android.content.Intent

class ShortcutInfo : ItemInfo() {
    var intent: Intent? = null

    init {
        type = FavoritesColumns.getShortcutType()
    }

    override fun toString(): String {
        return "ShortcutInfo(title=$title intent=$intent id=$id type=$type container=$container screen=$screen cellX=$cellX cellY=$cellY spanX=$spanX spanY=$spanY dropPos=$dropPos category=$category dropPos=$dropPos cloneId=${cloneId})"
    }
}
