/*
 * Serializable record of one item to migrate, keyed by url: equality and hash use url alone, so
 * beans that differ only in size, type or name are duplicates in sets and maps. The secondary
 * constructors chain to fill size, then name, then type.
 */
package com.ixnelia.obmevo.migration.base

import androidx.annotation.Keep
import com.ixnelia.obmevo.migration.utils.CsvAttrCodec
import java.io.Serializable

@Keep
data class FileBean(var url: String): Serializable {
    var lastModified = 0L
    var type = 0
    var name: String? = null
    var kvExtra: String? = null
    var size: Long = 0
    var app: AppExtra? = null
    var number: Int = 0
    var pkgName: String? = null


    constructor(filePath: String, size: Long) : this(filePath) {
        this.size = size
    }

    constructor(filePath: String, size: Long, name: String) : this(filePath, size) {
        this.name = name
    }

    constructor(filePath: String, size: Long, name: String, type: Int) : this(filePath, size, name) {
        this.type = type
    }

    /**
     * Replaces any previous kvExtra with the encoded map rather than merging into it.
     */
    fun addAttributes(attrMap: Map<String, String>) {
        kvExtra = CsvAttrCodec.encodeAttributes(attrMap)
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            // A null other fails here, since its javaClass is null.
            javaClass != other?.javaClass -> false
            url != (other as FileBean).url -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        val result = url.hashCode()
        return result
    }

    override fun toString(): String {
        return "FileBean(url=$url, lastModified=$lastModified, fileType=$type, name=$name, kvExtras=$kvExtra, size=$size,pkg=$pkgName)"
    }
}
