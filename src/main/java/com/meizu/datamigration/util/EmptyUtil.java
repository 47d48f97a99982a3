/*
 * Declares an empty final utility class with no members or behavior.
 */
package com.meizu.datamigration.util;

public final class EmptyUtil {
}
