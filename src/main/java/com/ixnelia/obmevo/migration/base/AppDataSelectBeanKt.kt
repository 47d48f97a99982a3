package com.ixnelia.obmevo.migration.base

/** Whether the app with this package name is among the selected apps. */
fun containsName(apps: List<AppDataSelectBean>, pkgName: String?): Boolean = apps.any { it.pkgName == pkgName }
