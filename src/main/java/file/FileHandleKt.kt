package file

/**
 * How a transferred file shows in the log: its name, path and length.
 */
fun FileHandle.toDisplayString(): String {
    return "${name()}@${getPath()}(${length()})"
}
