package com.ixnelia.obmevo.common.widget.album

/**
 * What an album item shows; videos get their duration drawn over the thumbnail.
 */
enum class AlbumItemType {
    PIC,
    VIDEO
}
