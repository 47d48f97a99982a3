package app.transfer.group

import file.FileHandle

/**
 * 传输实体的封装类
 */
data class TransEntity constructor(var data: FileHandle,
                                   val id: Int,
                                   val name: String = "",
                                   val defaultSaveDir: String,
                                   val type: Int,
                                   val lastModified: Long,
                                   var suggestSaveDir: String,
                                   val kvExtra: String? = null,
                                   val isRelativePath: Boolean = false,
                                   val hasSuffix: Boolean = false
)
