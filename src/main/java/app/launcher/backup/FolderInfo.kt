/*
 * Represents a launcher folder whose type is fixed to 2; queryItems fills contents with the
 * shortcuts whose container equals this folder's row id.
 */
package app.launcher.backup

class FolderInfo : ItemInfo(null) {
    var contents = ArrayList<ShortcutInfo>()
    var extras = ArrayList<Any>()

    init {
        type = LauncherFavorites.getFolderType()
    }

    override fun toString(): String {
        return "FolderInfo(id=$id type=$type container=$container screen=$screen cellX=$cellX cellY=$cellY spanX=$spanX spanY=$spanY dropPos=$dropPos title=$title category=$category)"
    }
}
