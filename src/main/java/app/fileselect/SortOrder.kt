package app.fileselect

/** Orders of a type's file list on the selection screens. */
enum class SortOrder {
    SORT_NAME, SORT_SIZE_DES, SORT_SIZE_ASC, SORT_TIME_DES;

    /** The order's name in the sort menu. */
    fun getDisplayName(): String = when (this) {
        SORT_NAME -> "Name"
        SORT_SIZE_DES -> "Size, largest first"
        SORT_SIZE_ASC -> "Size, smallest first"
        SORT_TIME_DES -> "Newest first"
    }
}
