/*
 * Describes a file that can report its paths, name, existence and length.
 */
package file

interface FileHandle {

    fun getPath(canonicalPath: Boolean? = false): String

    fun exists(): Boolean

    fun name(): String

    fun getAbsolutePath(): String

    fun length() : Long
}
