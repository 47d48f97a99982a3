package app.result

/**
 * How app data is packed for the transfer: a tar file on disk, a tar stream, or the raw files.
 */
enum class ArchiveType {
    TAR_FILE,
    TAR_STREAM,
    RAW_FILE
}
