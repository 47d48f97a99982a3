/*
 * Holds one saved permission state in final fields: version, SDK level, fingerprint, and three
 * maps from package name to per-package entries, as read and written by PermissionXmlStore.
 * Equality covers only version, fingerprint and the two granted-permission maps, so the maps' own
 * contents decide whether two snapshots match.
 */
package com.zalrelin.permission.store;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class PermissionSnapshot {
    public final int version;
    public final int sdkVersion;
    public final String fingerprint;
    /**
     * Keys are the pkg attribute of each runtime-permissions or shared-user element; each list
     * keeps the element order of the file.
     */
    public final Map<String, List<GrantedPermissionEntry>> runtimePermissions;
    public final Map<String, List<GrantedPermissionEntry>> sharedUserPermissions;
    public final Map<String, List<OpPermissionEntry>> flymePermissions;


    public PermissionSnapshot(int version, int sdkVersion,
                              String fingerprint,
                              Map<String, List<GrantedPermissionEntry>> runtimePermissions,
                              Map<String, List<GrantedPermissionEntry>> sharedUserPermissions,
                              Map<String, List<OpPermissionEntry>> flymePermissions) {
        this.version = version;
        this.sdkVersion = sdkVersion;
        this.fingerprint = fingerprint;
        this.runtimePermissions = runtimePermissions;
        this.sharedUserPermissions = sharedUserPermissions;
        this.flymePermissions = flymePermissions;
    }

    /**
     * sdkVersion and flymePermissions are left out, so two snapshots differing only there are
     * equal and share a hash code.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PermissionSnapshot that = (PermissionSnapshot) o;
        return version == that.version
                && Objects.equals(fingerprint, that.fingerprint)
                && Objects.equals(runtimePermissions, that.runtimePermissions)
                && Objects.equals(sharedUserPermissions, that.sharedUserPermissions);
    }

    /**
     * Uses the same four fields as equals, keeping the equals and hashCode contract.
     */
    @Override
    public int hashCode() {
        return Objects.hash(version, fingerprint, runtimePermissions, sharedUserPermissions);
    }

    /**
     * One op-based permission record from a flyme-permissions element; all three ints are stored
     * and written in decimal.
     */
    public static final class OpPermissionEntry {
        public final String name;
        public final int type;
        public final int op;
        public final int state;

        public OpPermissionEntry(String name, int type, int op, int state) {
            this.name = name;
            this.type = type;
            this.op = op;
            this.state = state;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            OpPermissionEntry that = (OpPermissionEntry) o;
            return type == that.type && state == that.state && op == that.op && name.equals(that.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, type, state, op);
        }
    }

    /**
     * One runtime or shared-user permission record; flags are written to XML as hex and parsed
     * back with radix 16.
     */
    public static final class GrantedPermissionEntry {
        public final String name;
        public final boolean granted;
        public final int flags;

        public GrantedPermissionEntry(String name, boolean granted, int flags) {
            this.name = name;
            this.granted = granted;
            this.flags = flags;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            GrantedPermissionEntry that = (GrantedPermissionEntry) o;
            // name is compared with Objects.equals, so two entries with null names can be equal.
            return granted == that.granted && flags == that.flags && Objects.equals(name,
                    that.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, granted, flags);
        }
    }
}
