/*
 * Saves and loads a PermissionSnapshot as XML. write opens an AtomicFile, streams the document
 * through writeSnapshot and writePermissions, and commits or rolls back the file. readSnapshot
 * walks the parser down to the all-permissions root, dispatches each child by tag name, and hands
 * runtime-permissions and shared-user elements to readPermissions, while flyme-permissions
 * children are parsed inline. Reader and writer share the element and attribute names, so a change
 * to either side must be made on both.
 */
package com.zalrelin.permission.store;

import android.util.ArrayMap;
import android.util.AtomicFile;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class PermissionXmlStore implements PermissionStoreFactory {
    public static final String TAG = "d";

    /**
     * Expects the parser on a container's start tag and returns that container's direct permission
     * children, leaving the parser on the container's end tag.
     */
    public static List<PermissionSnapshot.GrantedPermissionEntry> readPermissions(XmlPullParser parser) throws IOException, XmlPullParserException {
        List<PermissionSnapshot.GrantedPermissionEntry> result = new ArrayList<>();

        // Children sit one level below the container, and the loop stops at an END_TAG shallower
        // than that. Example: a container at depth 2 gives permissionDepth 3, and its own end tag
        // at depth 2 ends the loop.
        final int permissionDepth = parser.getDepth() + 1;
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() >= permissionDepth)) {
            if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                continue;
            }
            // Elements nested inside a child are skipped, so only direct children are read.
            if (parser.getDepth() > permissionDepth) {
                continue;
            }
            final String permissionName = parser.getName();
            if ("permission".equals(permissionName)) {
                String name = parser.getAttributeValue(null, "name");
                // A missing or non-true granted value parses as false.
                boolean granted = Boolean.parseBoolean(parser.getAttributeValue(null, "granted"));
                // Flags are hex, e.g. "10010" becomes 65552; a missing flags attribute makes
                // parseInt throw NumberFormatException out of the read.
                int flags = Integer.parseInt(parser.getAttributeValue(null, "flags"), 16);
                result.add(new PermissionSnapshot.GrantedPermissionEntry(name, granted, flags));
            }
        }
        return result;
    }

    /**
     * Returns a snapshot from the first all-permissions element found at outerDepth and throws
     * IllegalStateException when the document has none. Called at document start, depth 0 gives
     * outerDepth 1, the root level.
     */
    public static PermissionSnapshot readSnapshot(XmlPullParser parser) throws IOException, XmlPullParserException {
        final int outerDepth = parser.getDepth() + 1;
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() >= outerDepth)) {
            if (type != XmlPullParser.START_TAG || parser.getDepth() > outerDepth
                    || !parser.getName().equals("all-permissions")) {
                continue;
            }
            String versionStr = parser.getAttributeValue(null, "version");
            // A missing version or sdk-version becomes -1, while a present but non-numeric value
            // throws NumberFormatException.
            int version = versionStr != null ? Integer.parseInt(versionStr) : -1;
            String sdkVersionStr = parser.getAttributeValue(null, "sdk-version");
            int sdkVersion = sdkVersionStr != null ? Integer.parseInt(sdkVersionStr) : -1;
            String fingerprint = parser.getAttributeValue(null, "fingerprint");
            Map<String, List<PermissionSnapshot.GrantedPermissionEntry>> runtimePermissions = new ArrayMap<>();
            Map<String, List<PermissionSnapshot.GrantedPermissionEntry>> sharedUserPermissions = new ArrayMap<>();
            Map<String, List<PermissionSnapshot.OpPermissionEntry>> flymePermissions = new ArrayMap<>();

            // Children of all-permissions are one level deeper; deeper elements are skipped by the
            // check below.
            final int permissionOuterDepth = parser.getDepth() + 1;
            int permissionsType;
            while ((permissionsType = parser.next()) != XmlPullParser.END_DOCUMENT
                    && (permissionsType != XmlPullParser.END_TAG || parser.getDepth() >= permissionOuterDepth)) {
                if (permissionsType != XmlPullParser.START_TAG || parser.getDepth() > permissionOuterDepth) {
                    continue;
                }
                // Unknown tag names fall through the switch and are ignored; a pkg seen twice in
                // one section replaces the earlier list.
                switch (parser.getName()) {
                    case "runtime-permissions":
                        // readPermissions consumes up to the container's end tag, so this loop
                        // resumes at the next sibling.
                        runtimePermissions.put(parser.getAttributeValue(null, "pkg"), readPermissions(parser));
                        break;
                    case "shared-user":
                        sharedUserPermissions.put(parser.getAttributeValue(null, "pkg"), readPermissions(parser));
                        break;
                    case "flyme-permissions":
                        String pkg = parser.getAttributeValue(null, "pkg");
                        List<PermissionSnapshot.OpPermissionEntry> opPermissionEntries = new ArrayList<>();
                        // Parsed inline with the same depth rule as readPermissions; type, op and
                        // state are decimal, and each must be present or parseInt throws.
                        final int flymeOuterDepth = parser.getDepth() + 1;
                        int flymeType;
                        while ((flymeType = parser.next()) != XmlPullParser.END_DOCUMENT
                                && (flymeType != XmlPullParser.END_TAG || parser.getDepth() >= flymeOuterDepth)) {
                            if (flymeType != XmlPullParser.START_TAG || parser.getDepth() > flymeOuterDepth) {
                                continue;
                            }
                            final String permissionName = parser.getName();
                            if ("permission".equals(permissionName)) {
                                String name = parser.getAttributeValue(null, "name");
                                int entryType = Integer.parseInt(parser.getAttributeValue(null, "type"));
                                int op = Integer.parseInt(parser.getAttributeValue(null, "op"));
                                int entryState = Integer.parseInt(parser.getAttributeValue(null, "state"));
                                opPermissionEntries.add(new PermissionSnapshot.OpPermissionEntry(name, entryType, op, entryState));
                            }

                        }
                        flymePermissions.put(pkg, opPermissionEntries);
                        break;
                }
            }
            // Returns after the first all-permissions element, so any later one is not read.
            return new PermissionSnapshot(version, sdkVersion, fingerprint, runtimePermissions, sharedUserPermissions, flymePermissions);
        }
        throw new IllegalStateException("Missing <all-permissions>");

    }

    /**
     * Writes the whole snapshot to dest through AtomicFile and returns true on success; on any
     * exception it logs, discards the partial write with failWrite so the previous file stays, and
     * returns false.
     */
    public boolean write(PermissionSnapshot snapshot, File dest) {
        AtomicFile origin = new AtomicFile(dest);
        FileOutputStream out = null;
        try {
            out = origin.startWrite();

            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, StandardCharsets.UTF_8.name());
            serializer.startDocument(null, true);
            writeSnapshot(serializer, snapshot);
            serializer.endDocument();
            origin.finishWrite(out);
        } catch (Exception e) {
            Log.wtf(TAG, "Failed to write file, restoring backup: " + dest, e);
            origin.failWrite(out);
            return false;
        } finally {
            // If startWrite threw, out is still null; the empty catch absorbs the resulting
            // exception from close.
            try {
                out.close();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Writes sections in the order runtime-permissions, shared-user, flyme-permissions, each
     * element carrying its map key as pkg. A null fingerprint is omitted and reads back as null,
     * whereas version and sdk-version are always written.
     */
    public static void writeSnapshot(XmlSerializer serializer, PermissionSnapshot snapshot) throws IOException {
        serializer.startTag(null, "all-permissions");
        int version = snapshot.version;
        int sdkVersion = snapshot.sdkVersion;
        serializer.attribute(null, "version", Integer.toString(version));
        serializer.attribute(null, "sdk-version", Integer.toString(sdkVersion));
        String fingerprint = snapshot.fingerprint;
        if (fingerprint != null) {
            serializer.attribute(null, "fingerprint", fingerprint);
        }
        for (Map.Entry<String, List<PermissionSnapshot.GrantedPermissionEntry>> map : snapshot.runtimePermissions.entrySet()) {
            String packageName = map.getKey();
            List<PermissionSnapshot.GrantedPermissionEntry> permissions = map.getValue();
            serializer.startTag(null, "runtime-permissions");
            serializer.attribute(null, "pkg", packageName);
            writePermissions(serializer, permissions);
            serializer.endTag(null, "runtime-permissions");
        }
        for (Map.Entry<String, List<PermissionSnapshot.GrantedPermissionEntry>> map : snapshot.sharedUserPermissions.entrySet()) {
            String packageName = map.getKey();
            List<PermissionSnapshot.GrantedPermissionEntry> permissions = map.getValue();
            serializer.startTag(null, "shared-user");
            serializer.attribute(null, "pkg", packageName);
            writePermissions(serializer, permissions);
            serializer.endTag(null, "shared-user");
        }
        for (Map.Entry<String, List<PermissionSnapshot.OpPermissionEntry>> map : snapshot.flymePermissions.entrySet()) {
            String packageName = map.getKey();
            List<PermissionSnapshot.OpPermissionEntry> permissions = map.getValue();
            serializer.startTag(null, "flyme-permissions");
            serializer.attribute(null, "pkg", packageName);
            // Entry fields go out in decimal, matching the inline parser in readSnapshot.
            for (int i = 0, size = permissions.size(); i < size; ++i) {
                PermissionSnapshot.OpPermissionEntry permission = permissions.get(i);
                serializer.startTag(null, "permission");
                serializer.attribute(null, "name", permission.name);
                serializer.attribute(null, "type", Integer.toString(permission.type));
                serializer.attribute(null, "op", Integer.toString(permission.op));
                serializer.attribute(null, "state", Integer.toString(permission.state));
                serializer.endTag(null, "permission");
            }
            serializer.endTag(null, "flyme-permissions");
        }
        serializer.endTag(null, "all-permissions");
    }

    public static void writePermissions(XmlSerializer serializer, List<PermissionSnapshot.GrantedPermissionEntry> permissions)
            throws IOException {

        for (int i = 0, size = permissions.size(); i < size; ++i) {
            PermissionSnapshot.GrantedPermissionEntry permission = permissions.get(i);
            serializer.startTag(null, "permission");
            serializer.attribute(null, "name", permission.name);
            // An entry whose flags include bit 0x10000 is written as not granted even when granted
            // is true, while flags are kept unchanged. Example: granted true with flags 0x10010
            // writes granted="false" flags="10010".
            boolean granted = permission.granted
                    && (permission.flags & 0x10000) == 0;
            serializer.attribute(null, "granted", Boolean.toString(granted));
            serializer.attribute(null, "flags", Integer.toHexString(permission.flags));
            serializer.endTag(null, "permission");
        }
    }
}
