package app.fileselect

/** Orders of a type's file list on the selection screens. */
enum class SortOrder {
    SORT_NAME, SORT_SIZE_DES, SORT_SIZE_ASC, SORT_TIME_DES
}
