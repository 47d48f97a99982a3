/*
 * Empty final class with no members or constructors.
 */
package com.meizu.datamigration.data.app;

public final class AppConstants {
}
