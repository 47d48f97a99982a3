/*
 * Wraps a file with an optional ellipsis root and root entry name; equality and hashing use only
 * the file, so nodes for one path dedupe in sets.
 */
package com.ixnelia.obmevo.base.common.zip.zip

import java.io.File

class EntryNode(val file: File, val ellipsisRoot: File?, val rootEntry: String?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EntryNode) return false

        // Ellipsis root and root entry are ignored here, so two nodes for the same path with
        // different roots count as equal.
        if (file != other.file) return false

        return true
    }

    override fun hashCode(): Int {
        return file.hashCode()
    }

    override fun toString(): String {
        return "$file"
    }
}
