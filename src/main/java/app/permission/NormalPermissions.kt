/*
 * Sorts permissions into three result lists: granted, denied and permanent. It also keeps a
 * separate list of every requested permission. Each add call first removes the permission from all
 * three lists, so a permission sits in at most one of them. Every getter returns a fresh copy, so
 * callers cannot change the internal lists.
 */
package app.permission

class NormalPermissions {
    private val allPermissions = mutableListOf<String>()
    private val granted = mutableListOf<String>()
    private val denied = mutableListOf<String>()
    private val permanent = mutableListOf<String>()
    /**
     * Denied entries come first, followed by permanent ones.
     */
    fun getDeniedAndPermanent():List<String>{
        val list = mutableListOf<String>()
        list.addAll(denied)
        list.addAll(permanent)
        return list

    }

    fun addDenied(permission: String) {
        removePermission(permission)
        denied.add(permission)

    }

    fun getDenied():List<String>{
        val list = mutableListOf<String>()
        list.addAll(denied)
        return list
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

    fun addPermanent(permission: String) {
        removePermission(permission)
        permanent.add(permission)
    }
    /**
     * This compares counts, not contents, so granted [B, A] matches allPermissions [A, B] whatever
     * the order.
     */
    fun isAllGranted():Boolean{
        return denied.isEmpty()&&permanent.isEmpty()&&allPermissions.size ==granted.size
    }
    /**
     * This goes through all three lists because a permission may have been filed under any of
     * them.
     */
    fun removePermission(permission: String){
        granted.remove(permission)
        denied.remove(permission)
        permanent.remove(permission)
    }
    fun getAllPermissions():List<String> {
        val list = mutableListOf<String>()
        list.addAll(allPermissions)
        return list
    }
    /**
     * This replaces only the requested list and leaves the granted, denied and permanent lists as
     * they are.
     */
    fun setAllPermissions(allPermissions:List<String>){
        this.allPermissions.clear()
        this.allPermissions.addAll(allPermissions)
    }

    override fun toString(): String {
        return "NormalPermissions{\n" +
                "granted: $granted\n" +
                "denied :$denied\n" +
                "permanent :$permanent}"
    }


}
