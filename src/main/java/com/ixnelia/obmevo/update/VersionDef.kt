/*
 * Marks parameters holding a version type; kept in source only and dropped at compilation.
 */
package com.ixnelia.obmevo.update

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.SOURCE)
annotation class VersionDef
