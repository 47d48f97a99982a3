/*
 * Unchecked exception type that carries only a message string.
 */
package app.anchor.task

class AnchorTaskNotFoundException(message: String) : RuntimeException(message)
