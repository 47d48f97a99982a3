/*
 * True only for type codes 41 and 43; every other code is not special.
 */
package com.ixnelia.obmevo.migration.base

fun isSpecialType(type: Int): Boolean {
    return type == 41 || type == 43
}
