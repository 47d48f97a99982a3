/*
 * Declares a final class with no fields or methods.
 */
package com.ixnelia.obmevo.migration.utils;

public final class MigrationUtils {
}
