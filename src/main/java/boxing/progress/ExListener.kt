/*
 * Creation callbacks for files and groups; both default to no-ops.
 */
package boxing.progress

interface ExListener {
    fun onFileCreated(exFile: BoxingFileItem) {}
    fun onGroupCreated(exGroup: BoxingFileGroup) {}
}
