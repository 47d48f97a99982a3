/*
 * Declares only an empty final class, with no fields or methods.
 */
package com.meizu.datamigration.backup.utils;

public final class Placeholder {
}
