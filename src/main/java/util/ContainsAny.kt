package util

/** Whether any of the items is one of the targets. */
fun <T> containsAny(items: List<T>, targets: Array<T>): Boolean = items.any { it in targets }
