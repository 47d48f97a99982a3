/*
 * Tracks permissions as either granted or denied, next to a separate list of every requested
 * permission. Each add first removes the permission from both lists, so it ends up in at most one.
 * The getters return copies. isGranted and isInAllPermissions test membership directly.
 */
package app.permission

class SpecialPermissions {
    private val allPermissions = mutableListOf<String>()
    private val granted = mutableListOf<String>()
    private val denied = mutableListOf<String>()

    fun getDenied():List<String>{
        val list = mutableListOf<String>()
        list.addAll(denied)
        return list
    }

    /**
     * Calling this after addGranted moves the permission from granted to denied.
     */
    fun addDenied(permission: String) {
        removePermission(permission)
        denied.add(permission)

    }

    fun addGranted(permission: String) {
        removePermission(permission)
        granted.add(permission)
    }

    fun getGranted():List<String>{
        val list = mutableListOf<String>()
        list.addAll(granted)
        return list
    }
    /**
     * This is true only while the permission is in granted. Moving it to denied makes it false.
     */
    fun isGranted(permission: String):Boolean{
        return  granted.contains(permission)
    }
    fun isInAllPermissions(permission: String):Boolean{
        return  allPermissions.contains(permission)
    }
    fun removePermission(permission: String){
        granted.remove(permission)
        denied.remove(permission)
    }
    fun getAllPermissions():List<String> {
        val list = mutableListOf<String>()
        list.addAll(allPermissions)
        return list
    }
    /**
     * This leaves the granted and denied lists as they are.
     */
    fun setAllPermissions(allPermissions:List<String>){
        this.allPermissions.clear()
        this.allPermissions.addAll(allPermissions)
    }

    override fun toString(): String {
        return "SpecialPermissions{\n" +
                "granted: $granted\n" +
                "denied :$denied}"
    }


}
