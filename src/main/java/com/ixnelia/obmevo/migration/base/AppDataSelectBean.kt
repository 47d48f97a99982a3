/*
 * Value key pairing a package name with a clone flag; equality and hash use both fields, so one
 * package with and without clone counts as two distinct entries in sets or maps.
 */
package com.ixnelia.obmevo.migration.base

class AppDataSelectBean(val pkgName: String, val withClone: Boolean) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppDataSelectBean) return false
        if (pkgName != other.pkgName) return false
        if (withClone != other.withClone) return false
        return true
    }

    override fun hashCode(): Int {
        var result = pkgName.hashCode()
        result = 31 * result + withClone.hashCode()
        return result
    }

    override fun toString(): String {
        return "AppDataSelectBean(pkgName=$pkgName, withClone=$withClone)"
    }


}
