/*
 * Static lookups for document file extensions and for the numeric item types treated as folders or
 * as collectible.
 */
package com.ixnelia.obmevo.migration.base

object FileTypeConfig {
    @JvmField
    val DOCUMENT_EXTENSIONS: Array<String> = arrayOf(

        ".doc",
        ".docx",
        ".xls",
        ".xlsx",
        ".ppt",
        ".pptx",
        ".pdf",
        ".txt",
        ".msword",
        ".plain",
        ".xmind",
        ".7z",
        ".zip",
        ".rar",
        ".md",
        ".mvb",
        ".apk",
        ".vcard",
        ".html",  // 包含 .html 支持
        ".word"
    )

    /**
     * Returns the same array instance, so a caller that changes an element changes
     * DOCUMENT_EXTENSIONS for everyone.
     */
    fun getExtensions(): Array<String> = DOCUMENT_EXTENSIONS

    fun isFolderType(type: Int): Boolean {
        return type == 19
    }

    fun isCollectibleType(type: Int): Boolean {
        return type == 31 ||
            type == 32 ||
            type == 19 ||
            type == 20
    }

}
