/*
 * Holds an app package name and its withClone flag.
 */
package app.transfer.db

data class AppEntity(
    val pkgName: String,

    var withClone: Boolean,

    ) {

    override fun toString(): String {
        return "CtAppEntity(pkgName=$pkgName, withClone=$withClone)"
    }
}
