package pack

/**
 * A segment of a received slice could not be written into its file.
 */
class PackException(message: String) : Exception(message)
