package com.ixnelia.obmevo.common.widget.album

/**
 * userId defaults to 0 when no associated user is given.
 */
data class FileModel(
    /**
     * 文件地址
     */
    val fileUrl: String,
    /**
     * 文件类型
     */
    val fileType: Int,
    /**
     * 关联的用户id
     */
    val userId: Int = 0
)
