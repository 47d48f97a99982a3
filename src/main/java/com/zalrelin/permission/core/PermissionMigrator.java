/*
 * Captures and reapplies per-app permission state for installed non-system apps, so a snapshot
 * written on one device or OS release can be replayed on the same or a newer one. backup walks the
 * installed packages and records each requested dangerous platform permission's grant and flags.
 * It also records op-style and category states gathered by the two helpers at the end, then hands
 * the snapshot to the XML store. restore parses that file, links foreground and background
 * permissions per package, and revokes permissions newer than the backup's SDK. It then replays
 * runtime grants, flags, app-op modes and the op and category entries; both entry points return 1
 * on success and negative codes on failure.
 */
package com.zalrelin.permission.core;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.INetworkManagementServiceFlyme;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.ArrayMap;
import android.util.AtomicFile;
import android.util.Log;
import android.util.Xml;

import com.zalrelin.permission.PermissionNode;
import com.zalrelin.permission.PermissionReflector;
import com.zalrelin.permission.store.AppOpsHelper;
import com.zalrelin.permission.store.PermissionOpMap;
import com.zalrelin.permission.store.PermissionSnapshot;
import com.zalrelin.permission.store.PermissionStoreFactory;
import com.zalrelin.permission.store.PermissionXmlStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Instances hold only the store, while the debug switch is static and shared by every instance, so
 * turning it on affects every backup and restore in the process.
 */
public class PermissionMigrator implements PermissionNodeFactory {

    private static final String TAG = "PermissionMigrate";
    /**
     * When true, each package and each recorded or restored entry is logged; it starts false as a
     * plain static boolean.
     */
    public static boolean debugEnabled;

    /**
     * Built once per instance; backup casts it to PermissionXmlStore to write, while restore reads
     * through PermissionXmlStore's static parser and never touches this field.
     */
    public final PermissionStoreFactory storage = PermissionStoreFactory.create();

    /**
     * Returns 1 when the snapshot is written, -2 when this app lacks GRANT_RUNTIME_PERMISSIONS and
     * -4 when the write fails. A null includePackages backs up every eligible package; a non-null
     * list limits the backup to those names, and an empty list gives a snapshot with no packages.
     */
    public int backup(Context context, List<String> includePackages, String filePath) {
        Log.d(TAG, "backup: " + filePath);
        PackageManager packageManager = context.getPackageManager();
        boolean hasDevicePermission = packageManager.checkPermission("android.permission.GRANT_RUNTIME_PERMISSIONS", context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (!hasDevicePermission) {
            Log.e(TAG, "permission denied：android.permission.GRANT_RUNTIME_PERMISSIONS!!!");
            return -2;
        }
        // GET_PERMISSIONS fills requestedPermissions and requestedPermissionsFlags, which the loop
        // below reads by the same index.
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_SIGNATURES);
        Map<String, List<PermissionSnapshot.GrantedPermissionEntry>> runtimePermissions = new ArrayMap<>();
        Map<String, List<PermissionSnapshot.GrantedPermissionEntry>> sharedUserPackages = new ArrayMap<>();
        Map<String, List<PermissionSnapshot.OpPermissionEntry>> flymePermissions = new ArrayMap<>();
        // The leading 1 is passed as is; the current SDK level and a millisecond timestamp string
        // are stored, and restore later compares that SDK level to refuse going back to an older
        // one.
        PermissionSnapshot snapshot = new PermissionSnapshot(
                1,
                Build.VERSION.SDK_INT,
                System.currentTimeMillis() + "",
                runtimePermissions,
                sharedUserPackages,
                flymePermissions);

        for (PackageInfo packageInfo : packageInfoList) {
            String packageName = packageInfo.packageName;
            int appId = packageInfo.applicationInfo.uid;
            // The running app never records its own permissions.
            if (packageName.equals(context.getPackageName())) {
                continue;
            }

            // Preinstalled and updated system apps are both left out, as is any uid above
            // 99900000.
            boolean isSystem = (packageInfo.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
            if (isSystem || packageInfo.applicationInfo.uid > 99900000) {
                continue;
            }
            // Only apps targeting API 23 or later have runtime permissions worth recording; the
            // platform package name also passes this test.
            if ((packageInfo.applicationInfo.targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1 || "android".equals(packageName))) {
                String[] supportedPermissions = packageInfo.requestedPermissions;
                // A package that requests nothing gets no snapshot key at all, so restore will not
                // visit it.
                if (supportedPermissions == null) {
                    continue;
                }

                final int supportedPermissionsLength = supportedPermissions.length;
                // The package filter is applied only after the requested-permission check, so
                // filtered-out packages cost one lookup each.
                if (includePackages != null && !includePackages.contains(packageName)) {
                    continue;
                }
                if (debugEnabled) {
                    Log.d(TAG, "backup: packageName=" + packageName);
                }
                // Every package that passes gets a runtime list, even an empty one; restore walks
                // only these keys, so this key is what lets the package's op and category entries
                // be restored later.
                snapshot.runtimePermissions.put(packageName, new ArrayList<>());
                UserHandle user = UserHandle.getUserHandleForUid(packageInfo.applicationInfo.uid);
                for (int i = 0; i < supportedPermissionsLength; i++) {
                    try {
                        String permission = supportedPermissions[i];
                        // getPermissionInfo throws NameNotFoundException for a name not defined on
                        // this device; the catch below then skips the dangerous, category and op
                        // checks for that name alike.
                        PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);
                        // PROTECTION_MASK_BASE strips the flag bits so only the base level is
                        // compared; a dangerous level carrying extra flag bits still matches.
                        if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                            // requestedPermissionsFlags runs in step with requestedPermissions, so
                            // index i gives this permission's grant bit.
                            boolean granted = (packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0;
                            // Flags are read for the user owning the app's uid, not for the
                            // caller's user.
                            int flags = PermissionReflector.getPermissionFlags(packageManager, packageName, user, permission);
                            PermissionSnapshot.GrantedPermissionEntry entry = new PermissionSnapshot.GrantedPermissionEntry(permission, granted, flags);
                            snapshot.runtimePermissions.get(packageName).add(entry);
                            if (debugEnabled) {
                                Log.d(TAG, "backup: >>> runtime permission name=" + permission + ",granted=" + granted + ",flags=" + flags);
                            }
                        }
                        // These two checks run for every defined requested permission, dangerous
                        // or not, and add entries to the snapshot's op-entry map rather than the
                        // runtime list.
                        if (PermissionOpMap.isDataPermission(permission)) {
                            addCategoryState(context, snapshot, packageName, permission);
                        }
                        if (PermissionOpMap.hasOpCode(permission)) {
                            addFlymeOpState(context, snapshot, packageName, appId, permission, 1);
                        }
                    } catch (PackageManager.NameNotFoundException ignore) {
                        // skip permissions that are not defined on this device
                    }
                }

                // Second pass over PermissionOpMap's op names, whether or not the app requests
                // them. A name with the android: prefix is stored as type 2 and one with the other
                // checked prefix as type 1; a name with an op code but neither prefix gets no op
                // entry. Names also met in the first pass rely on the helpers' contains check.
                for (int i = 0; i < PermissionOpMap.opPermissionNames.length; i++) {
                    String permission = PermissionOpMap.opPermissionNames[i];
                    if (PermissionOpMap.isDataPermission(permission)) {
                        addCategoryState(context, snapshot, packageName, permission);
                    }
                    if (PermissionOpMap.hasOpCode(permission)) {
                        if (permission.startsWith("flyme:")) {
                            addFlymeOpState(context, snapshot, packageName, appId, permission, 1);
                        } else if (permission.startsWith("android:")) {
                            addFlymeOpState(context, snapshot, packageName, appId, permission, 2);
                        }
                    }
                }
                // Sorting by type puts category entries (type 0) before types 1 and 2;
                // Collections.sort is stable, so entries of one type keep their insertion order,
                // which is the order restore replays them in.
                List<PermissionSnapshot.OpPermissionEntry> permissions = snapshot.flymePermissions.get(packageName);
                if (permissions != null) {
                    Collections.sort(permissions, PermissionMigrator::compareByType);
                }
            }
        }
        // Returns 1 when the store reports a successful write, -4 otherwise.
        return ((PermissionXmlStore) storage).write(snapshot, new File(filePath)) ? 1 : -4;
    }

    /**
     * Returns -6 for an unreadable or absent file, -2 without GRANT_RUNTIME_PERMISSIONS, -5 when
     * the file cannot be parsed and -3 when the snapshot came from a newer SDK. Otherwise it
     * returns 1, even when some packages are no longer installed or individual entries are
     * skipped.
     */
    public int restore(Context context, String filePath) {
        Log.d(TAG, "restore: " + filePath);
        File file = new File(filePath);
        // The file is checked before the permission, so a missing file reports -6 even when the
        // grant is also missing.
        if (!file.canRead() || !file.exists()) {
            Log.e(TAG, "file can't read or not exists");
            return -6;
        }
        PackageManager packageManager = context.getPackageManager();
        boolean hasDevicePermission = packageManager.checkPermission("android.permission.GRANT_RUNTIME_PERMISSIONS", context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (!hasDevicePermission) {
            Log.e(TAG, "permission denied：android.permission.GRANT_RUNTIME_PERMISSIONS!!!");
            return -2;
        }
        // Grants and revokes target the caller's own user, not the user the backup was taken
        // under.
        UserHandle userId = android.os.Process.myUserHandle();
        PermissionSnapshot snapshot = null;
        // AtomicFile.openRead falls back to the backup copy left by an interrupted write, and
        // try-with-resources closes the stream on every path.
        try (FileInputStream stream = new AtomicFile(file).openRead()) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);
            snapshot = PermissionXmlStore.readSnapshot(parser);
        } catch (FileNotFoundException e) {
            Log.i(PermissionXmlStore.TAG, "file not found");
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Failed to read file: " + file, e);
        }
        // Every failed read path above leaves snapshot null, so all of them end here with -5.
        if (snapshot == null) {
            Log.e(TAG, "restore: read file failed");
            return -5;
        }

        int sourceVersion = snapshot.sdkVersion;
        int targetVersion = Build.VERSION.SDK_INT;
        // A backup from SDK 33 restored on an SDK 31 device stops here with -3; an equal or newer
        // device level passes.
        if (targetVersion < sourceVersion) {
            Log.e(TAG, "targetsdk " + targetVersion + " is lower than " + sourceVersion);
            return -3;
        }
        Log.d(TAG, "start restore permission: sdk " + sourceVersion + " to " + targetVersion);
        Map<String, List<PermissionSnapshot.GrantedPermissionEntry>> runtimePermissions = snapshot.runtimePermissions;
        Map<String, List<PermissionSnapshot.OpPermissionEntry>> flymePermissions = snapshot.flymePermissions;

        // Only packages keyed in the runtime map are visited; one uninstalled since the backup
        // throws NameNotFoundException below and is logged and skipped.
        for (String packageName : runtimePermissions.keySet()) {
            if (debugEnabled) {
                Log.d(TAG, "start restore permission: packageName=" + packageName);
            }
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                // The uid comes from the current install, not from the snapshot, and is the uid
                // every op mode below is set for.
                int appId = packageInfo.applicationInfo.uid;
                String[] supportedPermissions = packageInfo.requestedPermissions;
                if (supportedPermissions == null) {
                    continue;
                }
                // Packages that are system apps on this device are skipped even though they were
                // backed up.
                boolean isSystem = (packageInfo.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
                if (isSystem) {
                    continue;
                }
                // Maps each requested permission defined by the platform package to a node holding
                // its PermissionInfo and op string; permissions defined by other packages are left
                // out and so are never restored below.
                ArrayMap<String, PermissionNode> permMaps = new ArrayMap<>();
                final int supportedPermissionsLength = supportedPermissions.length;
                for (int i = 0; i < supportedPermissionsLength; i++) {
                    String supportedPermission = supportedPermissions[i];
                    try {
                        PermissionInfo permissionInfo = context.getPackageManager().getPermissionInfo(supportedPermission, 0);
                        if ("android".equals(permissionInfo.packageName)) {
                            PermissionNode permissionNode = new PermissionNode(permissionInfo, AppOpsManager.permissionToOp(supportedPermission));
                            permMaps.put(supportedPermission, permissionNode);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        if (debugEnabled) {
                            Log.w(TAG, "getPermissionInfo failed ：" + supportedPermission);
                        }
                    }
                }

                // Links each node to the node named by its backgroundPermission when that
                // permission is also requested and platform-defined: the named node becomes the
                // parent and gains this node as a child. When the named permission is absent from
                // the map, the node keeps a null parent, which the op step below treats as
                // foreground only.
                for (int i = 0; i < permMaps.size(); i++) {
                    PermissionNode node = permMaps.valueAt(i);
                    String parentPerm = node.backgroundPermission;
                    if (parentPerm != null) {
                        PermissionNode parentNode = permMaps.get(parentPerm);
                        if (parentNode != null) {
                            if (parentNode.children == null) {
                                parentNode.children = new ArrayList<>(1);
                            }
                            parentNode.children.add(node);
                            node.parent = parentNode;
                        }
                    }
                }

                // Wraps the array so the many contains checks below can use a List.
                List<String> currentPermissions = Arrays.asList(supportedPermissions);

                // Despite the list's name, each listed permission the app requests is revoked and
                // its op set to ignored, because the backup's SDK predates it and the snapshot
                // holds no state for it. Example: an SDK 30 backup on an SDK 33 device adds the
                // four Android 12 permissions and NEARBY_WIFI_DEVICES, but not the Android 10
                // pair, since 30 is not below 29.
                ArrayList<String> needToGrant = new ArrayList<>();
                if (PermissionReflector.isAtLeastQ() && sourceVersion < Build.VERSION_CODES.Q) {
                    // 当前系统为Android10及以上 && backup版本为android9及以下
                    needToGrant.add(Manifest.permission.ACCESS_MEDIA_LOCATION); // 允许应用访问用户媒体收藏集中的元数据中包含的地理位置信息
                    needToGrant.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION); // 允许应用程序在后台访问设备位置
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && sourceVersion < Build.VERSION_CODES.S) {
                    // 当前系统为Android12及以上 && backup版本为android11及以下
                    needToGrant.add(Manifest.permission.BLUETOOTH_ADVERTISE); // 允许应用程序通告蓝牙设备
                    needToGrant.add(Manifest.permission.BLUETOOTH_CONNECT); // 允许应用与配对的蓝牙设备通信
                    needToGrant.add(Manifest.permission.BLUETOOTH_SCAN); // 允许应用扫描蓝牙设备
                    needToGrant.add(Manifest.permission.UWB_RANGING); // 允许设备判断与附近的超宽带 （UWB） 设备之间的相对位置
                }
                if (PermissionReflector.isAtLeastT() && sourceVersion < Build.VERSION_CODES.TIRAMISU) {
                    // 当前系统为Android13及以上 && backup版本为android12及以下
                    needToGrant.add(Manifest.permission.NEARBY_WIFI_DEVICES); // 允许应用程序连接、通告、发现和确定附近 Wi-Fi 设备之间的相对位置
                }
                if (needToGrant.size() != 0) {
                    for (String permission : needToGrant) {
                        if (currentPermissions.contains(permission)) {
                            PermissionReflector.revokeRuntimePermission(packageManager, packageName, permission, userId);
                            AppOpsHelper.setUidMode(context, AppOpsManager.permissionToOp(permission), appId, AppOpsManager.MODE_IGNORED);
                        }
                    }
                }
                //运行时权限
                List<PermissionSnapshot.GrantedPermissionEntry> grantedPermissions = runtimePermissions.get(packageName);
                if (grantedPermissions != null) {
                    int size = grantedPermissions.size();
                    for (int i = 0; i < size; i++) {
                        PermissionSnapshot.GrantedPermissionEntry entry = grantedPermissions.get(i);
                        String name = entry.name;
                        // Permissions the current install no longer requests are skipped.
                        if (!currentPermissions.contains(name)) {
                            continue;
                        }
                        //不恢复导致系统修复的授权
                        int flags = entry.flags;
                        // A system-fixed entry is logged and skipped entirely, including its flag
                        // update at the end of this loop.
                        boolean isSystemFix = (flags & PackageManager.FLAG_PERMISSION_SYSTEM_FIXED) != 0;
                        if (isSystemFix) {
                            Log.w(TAG, "restore >>> runtimePermissionState name=" + name + " failed, reason: flag = isSystemFix");
                            continue;
                        }
                        //是否是dangerous
                        PermissionNode node = permMaps.get(name);
                        // A null node means the permission is not defined by the platform package
                        // on this device.
                        if (node == null || node.info == null) {
                            continue;
                        }
                        PermissionInfo permissionInfo = node.info;
                        // The dangerous test uses this device's definition, not the backed-up one,
                        // so a permission whose level differs here is skipped.
                        if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) != PermissionInfo.PROTECTION_DANGEROUS) {
                            continue;
                        }
                        //权限已安装且未被移除
                        if ((permissionInfo.flags & PermissionInfo.FLAG_INSTALLED) == 0
                                || (permissionInfo.flags & PermissionInfo.FLAG_REMOVED) != 0) {
                            continue;
                        }
                        boolean hasGranted = entry.granted;
                        // granted is the current state and matters only when the backup says
                        // denied, to decide whether a revoke is needed.
                        int permissionCheckResult = packageManager.checkPermission(name, packageName);
                        boolean granted = permissionCheckResult == PackageManager.PERMISSION_GRANTED;
                        // permissionToOp gives null for a permission with no app op, which skips
                        // the op step in the grant branch.
                        String op = AppOpsManager.permissionToOp(name);
                        if (hasGranted) {
                            PermissionReflector.grantRuntimePermission(packageManager, packageName, name, userId);
                            //处理存储权限
                            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(name)) {
                                // On SDK 33 and later the three READ_MEDIA permissions and
                                // ACCESS_MEDIA_LOCATION follow a restored READ_EXTERNAL_STORAGE
                                // grant; below that, WRITE_EXTERNAL_STORAGE and
                                // ACCESS_MEDIA_LOCATION do. Each is granted only if the app
                                // requests it and does not already hold it.
                                String[] extPermissions = PermissionReflector.isAtLeastT() ?
                                        new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_MEDIA_LOCATION} :
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION};
                                for (String permission : extPermissions) {
                                    if (currentPermissions.contains(permission)
                                            && packageManager.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
                                        Log.i(TAG, "grant storage runtimePermissionState,reason: legacy app");
                                        PermissionReflector.grantRuntimePermission(packageManager, packageName, permission, userId);
                                    }
                                }
                            }
                            if (op != null) {
                                // Below Q the op is simply allowed; from Q on the mode depends on
                                // the node's place in the foreground and background links built
                                // above.
                                if (!PermissionReflector.isAtLeastQ()) {
                                    AppOpsHelper.setUidMode(context, op, appId, AppOpsManager.MODE_ALLOWED);
                                } else {
                                    // A node with children is the background permission of other
                                    // requested permissions; each child's name gets allowed mode,
                                    // while this node's own op is not set here.
                                    ArrayList<PermissionNode> children = node.children;
                                    if (children != null) {
                                        for (PermissionNode child : children) {
                                            AppOpsHelper.setUidMode(context, child.name, appId, AppOpsManager.MODE_ALLOWED);
                                        }
                                    } else {
                                        // A foreground permission whose background node is not in
                                        // the map gets foreground-only mode.
                                        if (node.backgroundPermission != null) {
                                            PermissionNode p = node.parent;
                                            if (p == null) {
                                                AppOpsHelper.setUidMode(context, op, appId, AppOpsManager.MODE_FOREGROUND);
                                            } else {
                                                // With a linked background node, that node's current
                                                // raw op mode decides: allowed gives allowed,
                                                // anything else gives foreground. The mode read is
                                                // whatever the background op holds at this moment,
                                                // so it can depend on whether its entry came earlier
                                                // in this list.
                                                String parent = p.name;
                                                int checkOpMode;
                                                if (parent != null) {
                                                    try {
                                                        AppOpsManager manager = context.getSystemService(AppOpsManager.class);
                                                        // Any exception while checking counts as ignored,
                                                        // which leads to foreground-only mode below.
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                            checkOpMode = manager.unsafeCheckOpRaw(parent, appId, packageName);
                                                        } else {
                                                            checkOpMode = manager.checkOpNoThrow(parent, appId, packageName);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        checkOpMode = AppOpsManager.MODE_IGNORED;
                                                    }
                                                } else {
                                                    checkOpMode = AppOpsManager.MODE_IGNORED;
                                                }
                                                if (checkOpMode == AppOpsManager.MODE_ALLOWED) {
                                                    AppOpsHelper.setUidMode(context, op, appId, AppOpsManager.MODE_ALLOWED);
                                                } else {
                                                    AppOpsHelper.setUidMode(context, op, appId, AppOpsManager.MODE_FOREGROUND);
                                                }
                                            }
                                        } else {
                                            // A node with no background link in either direction
                                            // gets allowed mode.
                                            AppOpsHelper.setUidMode(context, op, appId, AppOpsManager.MODE_ALLOWED);
                                        }
                                    }
                                }
                            }
                        } else {
                            // Only a permission granted now but denied in the backup is revoked;
                            // one denied in both is left alone.
                            if (granted) {
                                PermissionReflector.revokeRuntimePermission(packageManager, packageName, name, userId);
                                AppOpsHelper.setUidMode(context, op, appId, AppOpsManager.MODE_IGNORED);
                            }
                        }

                        // flagFixed keeps only bits 0x1, 0x2, 0x4, 0x8, 0x40, 0x10000 and 0x80000
                        // of the stored flags; stored 0x20021, for example, becomes 0x1. oldMask
                        // is 0xB000F, plus 0x40 only when the stored flags lack 0x40, so 0x40 sits
                        // in the mask with a zero value then and is left out otherwise; 0x20000 is
                        // always in the mask and never in the values.
                        int oldFlags = entry.flags;
                        int flagFixed = ((oldFlags & 0x1) != 0 ? 0x1 : 0) |
                                ((oldFlags & 0x2) != 0 ? 0x2 : 0) |
                                ((oldFlags & 0x8) != 0 ? 0x8 : 0) |
                                ((oldFlags & 0x4) != 0 ? 0x4 : 0) |
                                ((oldFlags & 0x40) != 0 ? 0x40 : 0) |
                                ((oldFlags & 0x10000) != 0 ? 0x10000 : 0) |
                                ((oldFlags & 0x80000) != 0 ? 0x80000 : 0);

                        int oldMask = 0xf
                                | 0x10000
                                | 0x20000
                                | 0x80000
                                | ((oldFlags & 0x40) != 0 ? 0 : 0x40);

                        // Flags are written after the grant or revoke above, for granted and
                        // denied entries alike.
                        PermissionReflector.updatePermissionFlags(packageManager, name, packageName, oldMask, flagFixed, userId);
                        if (debugEnabled) {
                            Log.d(TAG, "restore >>> runtimePermissionState name=" + name + ",granted=" + hasGranted + ",flags=" + flagFixed);
                        }
                    }
                }
                // Runs for every visited package, after its runtime loop and before its stored op
                // entries, so a stored entry for either storage name is applied after this call
                // with state 1.
                PermissionOpMap.setPermissionMode(context, sourceVersion, appId, packageName, Manifest.permission.READ_EXTERNAL_STORAGE, 1);
                PermissionOpMap.setPermissionMode(context, sourceVersion, appId, packageName, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);

                // Every category name is first set to -1 so categories absent from the backup are
                // reset; stored type 0 entries below then set their own value.
                for (int j = 0; j < PermissionOpMap.dataPermissionNames.length; j++) {
                    String perm = PermissionOpMap.dataPermissionNames[j];
                    PermissionOpMap.setPermissionState(context, packageName, perm, -1);
                }

                // Entries arrive in the type order sorted at backup, so category entries are
                // applied before op modes.
                List<PermissionSnapshot.OpPermissionEntry> opEntries = flymePermissions.get(packageName);
                if (opEntries != null) {
                    int size = opEntries.size();
                    for (int k = 0; k < size; k++) {
                        PermissionSnapshot.OpPermissionEntry entry = opEntries.get(k);
                        String name = entry.name;
                        int type = entry.type;
                        int op = entry.op;
                        int state = entry.state;
                        if (type == 0) {
                            // Type 0 entries come from addCategoryState and are reapplied only for
                            // names still listed as data permissions.
                            if (PermissionOpMap.isDataPermission(name)) {
                                PermissionOpMap.setPermissionState(context, packageName, name, state);
                            }
                        } else if (type == 1 || type == 2) {
                            // 只恢复当前版本存在的op权限
                            if (PermissionOpMap.hasOpCode(name)) {
                                // Types 1 and 2 both go through setPermissionMode with the
                                // backup's SDK level, and only when the name still has an op code
                                // on this device.
                                PermissionOpMap.setPermissionMode(context, sourceVersion, appId, packageName, name, state);
                            }
                        } else {
                            Log.w(TAG, "unavailable type：" + type);
                        }
                        if (debugEnabled) {
                            Log.d(TAG, "restore >>> flyme permission name=" + name + ",type=" + type + ",op=" + op + ",state=" + state);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package ends only its own iteration; the remaining packages still run.
                Log.w(TAG, "package not found: " + packageName);
            }
        }
        // Success is reported whatever individual entries or packages were skipped.
        return 1;
    }

    /**
     * Orders op entries by ascending type; Integer.compare avoids the overflow a subtraction could
     * hit.
     */
    public static int compareByType(PermissionSnapshot.OpPermissionEntry entry1, PermissionSnapshot.OpPermissionEntry entry2) {
        return Integer.compare(entry1.type, entry2.type);
    }

    /**
     * Reads one op-style state by a route chosen from the op code and records it as an entry of
     * the given type. A value of -1 from any route means nothing is recorded. The op code is
     * looked up again when the entry is built, so the entry's op matches the code used for
     * routing.
     */
    public final void addFlymeOpState(Context context, PermissionSnapshot snapshot, String packageName, int appId, String permission, int type) {
        int state;
        int op = PermissionOpMap.getOpCode(permission);
        boolean inner = op == 57;
        // Op 57 reads an int named value from a content provider call with method
        // get_locked_screen and the package as argument; a null bundle or a missing key yields -1.
        if (inner) {
            //屏幕锁定应用
            Uri permissionUri = Uri.parse("content://com.meizu.safe.permission");
            ContentResolver resolver = context.getContentResolver();
            BaseBundle result = resolver.call(permissionUri, "get_locked_screen", packageName, null);
            if (result != null) {
                state = result.getInt("value", -1);
            } else {
                state = -1;
            }
        } else if (op == 112) {
            try {
                if (PermissionReflector.isAtLeastR()) {
                    INetworkManagementServiceFlyme service = PermissionOpMap.getNetworkService();
                    if (service != null) {
                        state = service.getUidLocalPermission(appId);
                        if (state == 0) {
                            state = -1;
                        }
                    } else {
                        state = 0;
                    }
                } else {
                    state = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                state = -1;
            }
        } else if (!PermissionOpMap.specialPermissions.contains(permission)) {
            //flyme权限获取
            String key = PermissionOpMap.buildOpKey(packageName, op);
            state = Settings.Secure.getInt(context.getContentResolver(), key, -1);
        } else {
            // The special ops are read from AppOpsManager by reflection.
            AppOpsManager appOpsManager = AppOpsHelper.getAppOpsManager(context);
            String op1 = "";
            try {
                String permissionOp = null;
                // Ops 29 and 30 map to clipboard op strings on P and later and to an empty string
                // before that; 23 and 24 map to the settings and overlay ops; any other special op
                // leaves permissionOp null and yields -1.
                switch (op) {
                    case 29:
                        permissionOp = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? "android:read_clipboard" : op1;
                        break;
                    case 30:
                        permissionOp = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? "android:write_clipboard" : op1;
                        break;
                    case 23:
                        permissionOp = AppOpsManager.OPSTR_WRITE_SETTINGS;
                        break;
                    case 24:
                        permissionOp = AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW;
                        break;
                }
                Class<?>[] parameterTypes = {String.class, int.class, String.class};
                int result;
                if (PermissionReflector.isAtLeastQ()) {
                    if (permissionOp != null) {
                        // The Method is cached in a static field of AppOpsHelper and looked up
                        // only while that field is null; once set, it is reused for every later
                        // call, whichever name it was found under.
                        if (AppOpsHelper.cachedMethod == null) {
                            AppOpsHelper.cachedMethod = appOpsManager
                                    .getClass()
                                    .getMethod("unsafeCheckOpNoThrow", parameterTypes);
                        }
                        Object resultObject = AppOpsHelper.cachedMethod.invoke(appOpsManager, permissionOp, appId, packageName);

                        // A null result or MODE_DEFAULT becomes -1, so ops still at their default
                        // mode are not backed up.
                        result = resultObject != null ? (int) resultObject : -1;
                        if (result == AppOpsManager.MODE_DEFAULT) {
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } else {
                    if (permissionOp != null) {
                        if (AppOpsHelper.cachedMethod == null) {
                            AppOpsHelper.cachedMethod = appOpsManager
                                    .getClass()
                                    .getMethod("checkOpNoThrow", parameterTypes);
                        }
                        Object resultObject = AppOpsHelper.cachedMethod.invoke(appOpsManager, permissionOp, appId, packageName);
                        result = resultObject != null ? (int) resultObject : -1;
                        if (result == AppOpsManager.MODE_DEFAULT) {
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                }
                state = result;
            } catch (Exception e) {
                e.printStackTrace();
                state = -1;
            }
        }
        // The package's list is created lazily, so a package with no recorded state gets no key in
        // the op-entry map; an entry equal to one already in the list is skipped.
        if (state != -1) {
            int opCode = PermissionOpMap.getOpCode(permission);
            PermissionSnapshot.OpPermissionEntry entry = new PermissionSnapshot.OpPermissionEntry(
                    permission,
                    type,
                    opCode,
                    state);
            List<PermissionSnapshot.OpPermissionEntry> permissionEntries = snapshot.flymePermissions.get(packageName);
            if (permissionEntries == null) {
                permissionEntries = new ArrayList<>();
                snapshot.flymePermissions.put(packageName, permissionEntries);
            }
            if (!permissionEntries.contains(entry)) {
                permissionEntries.add(entry);
            }
            if (debugEnabled) {
                Log.d(TAG, "backup:  >>> flyme op permission name=" + permission + ",op=" + opCode + ",state=" + state);
            }
        }
    }

    /**
     * Records a category value for a data permission as a type 0 entry. The key joins the package
     * name, _op_ and the data op code, so com.example.app with code 5 gives com.example.app_op_5.
     * That key is passed to getAppCategory, found by reflection on each call. Any exception or
     * null result yields -1, and then no entry is added.
     */
    public final void addCategoryState(Context context, PermissionSnapshot snapshot, String packageName, String permission) {
        int i;
        String opStr = packageName + "_op_" + PermissionOpMap.getDataOpCode(permission);
        try {
            AppOpsManager appOpsManager = AppOpsHelper.getAppOpsManager(context);
            Class<?>[] parameterTypes = {String.class};
            Method getAppCategory = appOpsManager.getClass().getMethod("getAppCategory", parameterTypes);
            Object result = getAppCategory.invoke(appOpsManager, opStr);
            i = result != null ? (int) result : -1;
        } catch (Exception e) {
            e.printStackTrace();
            i = -1;
        }
        if (i != -1) {
            int dataOpCode = PermissionOpMap.getDataOpCode(permission);
            PermissionSnapshot.OpPermissionEntry entry = new PermissionSnapshot.OpPermissionEntry(
                    permission,
                    0,
                    dataOpCode,
                    i);
            // Shares the per-package list with the op helper above, so type 0 and type 1 or 2
            // entries end up in one list, later sorted by type.
            List<PermissionSnapshot.OpPermissionEntry> permissionEntries = snapshot.flymePermissions.get(packageName);
            if (permissionEntries == null) {
                permissionEntries = new ArrayList<>();
                snapshot.flymePermissions.put(packageName, permissionEntries);
            }
            if (!permissionEntries.contains(entry)) {
                permissionEntries.add(entry);
            }
            if (debugEnabled) {
                Log.d(TAG, "backup: >>> flyme empty permission name=" + permission + ",op=" + dataOpCode + ",state=" + i);
            }
        }
    }
}
