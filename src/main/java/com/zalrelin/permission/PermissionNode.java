/*
 * Holds a permission's PermissionInfo and name, links nodes into a tree through parent and
 * children, and reads the background permission once when constructed.
 */
package com.zalrelin.permission;

import android.content.pm.PermissionInfo;

import java.util.ArrayList;

public class PermissionNode {
    public final PermissionInfo info;
    public final String name;
    public final String backgroundPermission;
    public PermissionNode parent;
    public ArrayList<PermissionNode> children;

    public PermissionNode(PermissionInfo info, String name) {
        this.info = info;
        this.name = name;
        backgroundPermission = PermissionReflector.getBackgroundPermission(info);
    }
}
