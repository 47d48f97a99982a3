/*
 * Declares a final class that has no members of its own.
 */
package com.meizu.datamigration.util;

public final class EmptyUtilityC {
}
