/*
 * Supplies the default factory: create() returns a new PermissionMigrator.
 */
package com.zalrelin.permission.core;

public interface PermissionNodeFactory {
    static PermissionNodeFactory create() {
        return new PermissionMigrator();
    }
}
