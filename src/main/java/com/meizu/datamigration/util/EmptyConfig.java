/*
 * A final class with no members, holding no state or behavior.
 */
package com.meizu.datamigration.util;

public final class EmptyConfig {
}
