package com.zalrelin.permission.store;

public interface PermissionStoreFactory {
    /**
     * Returns a new PermissionXmlStore on every call; nothing is shared or cached.
     */
    static PermissionStoreFactory create() {
        return new PermissionXmlStore();
    }
}
