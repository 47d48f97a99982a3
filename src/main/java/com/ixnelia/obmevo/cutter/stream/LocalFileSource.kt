package com.ixnelia.obmevo.cutter.stream

import com.ixnelia.obmevo.base.common.utils.Md5Util
import file.FileHandle
import java.io.File

class LocalFileSource(val path: String) : FileHandle {
    /**
     * The File is created on first use and shared by every method.
     */
    private val lazyFile by lazy { File(path) }
    override fun exists(): Boolean {
        return getFile().exists()
    }

    // MD5 of the file contents, falling back to the path when it cannot be computed
    override fun getAbsolutePath(): String {
        return Md5Util.encode(getFile()) ?: path
    }

    override fun getPath(canonicalPath: Boolean?): String {
        // Only a true flag yields the canonical path; false or null returns path
        // unchanged.
        return if (canonicalPath == true) {
            getFile().canonicalPath
        } else path
    }

    fun getFile(): File = lazyFile

    override fun length(): Long {
        return getFile().length()
    }

    override fun name(): String {
        return getFile().name
    }
}
