/*
 * Turns files into entry nodes: a plain file walks up through its parent directories, and a
 * directory walks down through everything inside it. One node cache is shared by all calls on the
 * same parser, so a path produced once is never returned again. Walking up stops at the ellipsis
 * root chosen by the provider, which is left out along with everything above it.
 */
package com.ixnelia.obmevo.base.common.zip.zip

import java.io.File
import java.util.LinkedList

class EntryParser {

    /**
     * Never cleared; because EntryNode equality is by file alone, a path seen with another root
     * entry or ellipsis root still counts as already seen.
     */
    private val cachedEntries = HashSet<EntryNode>()

    private fun addToCache(node: EntryNode): Boolean = cachedEntries.add(node)

    private fun parseDown(rootEntry: String?, folders: List<File>,
                          ellipsisRootProvider: ((File) -> File?)?) = ArrayList<EntryNode>().apply {
        folders.forEach {
            addAll(parseDown(rootEntry, it, ellipsisRootProvider))
        }
    }

    /**
     * Post-order: children come before the folder itself, and each node asks the provider for its
     * own ellipsis root.
     */
    private fun parseDown(rootEntry: String?, folder: File, ellipsisRootProvider: ((File) -> File?)?): ArrayList<EntryNode> = ArrayList<EntryNode>().apply {
        if (folder.isDirectory) {
            // listFiles returns null on an I/O error or denied access, and then only the folder
            // itself is emitted.
            folder.listFiles()?.forEach {
                addAll(parseDown(rootEntry, it, ellipsisRootProvider))
            }
        }
        val ellipsisRoot = ellipsisRootProvider?.invoke(folder)
        val node = EntryNode(folder, ellipsisRoot, rootEntry)
        if (addToCache(node)) {
            add(node)
        }
    }

    private fun parseUp(rootEntry: String?, files: List<File>, ellipsisRootProvider: ((File) -> File?)?) = LinkedList<EntryNode>().apply {
        files.forEach {
            val ellipsisRoot = ellipsisRootProvider?.invoke(it)
            addAll(parseUp(rootEntry, ellipsisRoot, it))
        }
    }

    /**
     * Climbs toward the filesystem root and prepends each node, so the result runs from outermost
     * directory down to the file; e.g. a/b/c.txt with ellipsis root a gives [a/b, a/b/c.txt].
     */
    private fun parseUp(rootEntry: String?, ellipsisRoot: File?, file: File?) =
        LinkedList<EntryNode>().apply {
            var it = file
            while (it != null) {
                val node = EntryNode(it, ellipsisRoot, rootEntry)
                // A cached node ends the climb, so its ancestors are not revisited; with a null
                // ellipsis root the climb can reach the filesystem root.
                if (ellipsisRoot == it || !addToCache(node)) {
                    return@apply
                }
                addFirst(node)
                it = it.parentFile
            }
        }

    fun parseEntryNodesForFiles(files: List<File>, rootEntry: String?,
                                ellipsisRootProvider: ((File) -> File?)?): List<EntryNode> = ArrayList<EntryNode>().apply {
        files.forEach {
            // sort is false here because the combined list is sorted once below.
            parseEntryNodesForFile(it, rootEntry, ellipsisRootProvider, false)?.let {
                addAll(it)
            }
        }
    }.also {
        // A parent's canonical path is shorter than its child's, so directories land before their
        // contents; canonicalPath can throw IOException.
        if (it.size > 1) {
            it.sortBy { node ->
                node.file.canonicalPath.length
            }
        }
    }


    /**
     * 1. 如果file是文件夹 需要遍历解析目录下所有节点路径
     * 2. 需要计算ellipsis root和root之间的节点路径
     */
    fun parseEntryNodesForFile(file: File, rootEntry: String?,
                               ellipsisRootProvider: ((File) -> File?)?,
                               sort : Boolean = false): List<EntryNode>? {
        // Null rather than an empty list marks a missing file; parseEntryNodesForFiles skips it.
        if (!file.exists()) {
            return null
        }
        val targetNodeList = ArrayList<EntryNode>().apply {
            if (file.isFile) { // 如果文件  则直接往上查找 需要的目录
                val ellipsisRoot = ellipsisRootProvider?.invoke(file)
                addAll(parseUp(rootEntry, ellipsisRoot, file))
            } else { // 如果文件夹 需要遍历解析目录下所有节点路径
                addAll(parseDown(rootEntry, file, ellipsisRootProvider))
            }
        }
        if (sort && targetNodeList.size > 1) {
            targetNodeList.sortBy { node ->
                node.file.canonicalPath.length
            }
        }
        return targetNodeList
    }

    /**
     * 1. 如果file是文件夹 需要遍历解析目录下所有节点路径
     * 2. 需要计算ellipsis root和root之间的节点路径
     */
    fun parseEntryNode(files: List<File>, rootEntry: String?, containDir : Boolean = true,
                       ellipsisRootProvider: ((File) -> File?)? = null): List<EntryNode> {
        // Every file, directory or not, is walked up first; directories then add their contents
        // when containDir is set, with already cached nodes dropped. The result is not sorted.
        val up = parseUp(rootEntry, files, ellipsisRootProvider)
        if (containDir) {
            up.addAll(parseDown(rootEntry, files.filter { it.isDirectory }, ellipsisRootProvider))
        }
        return up
    }
}
