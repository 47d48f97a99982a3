/*
 * Provides an extension registration hook whose body adds nothing to the registry.
 */
package com.ixnelia.obmevo.update;

import com.google.protobuf.ExtensionRegistryLite;

public final class Update {
    private Update() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }
}
