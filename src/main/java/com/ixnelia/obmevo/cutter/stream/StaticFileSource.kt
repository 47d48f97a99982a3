/*
 * Reports a file from values fixed at construction, without consulting the file system; exists is
 * always true and every query returns the stored fields.
 */
package com.ixnelia.obmevo.cutter.stream

import file.FileHandle

class StaticFileSource(
    private val fileName: String,
    private val path: String,
    private val size: Long
) : FileHandle {
    override fun exists(): Boolean {
        return true
    }

    override fun getAbsolutePath(): String {
        return path
    }

    /**
     * The canonicalPath flag is ignored, so true, false and null all return the same stored path.
     */
    override fun getPath(canonicalPath: Boolean?): String {
        return path
    }

    override fun length(): Long {
        return size
    }

    override fun name(): String {
        return fileName
    }
}
