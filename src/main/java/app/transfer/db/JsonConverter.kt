/*
 * Turns a FileBean into a JSON string and back with one shared Gson instance.
 */
package app.transfer.db

import com.google.gson.Gson
import com.ixnelia.obmevo.migration.base.FileBean

class JsonConverter {

    val gson = Gson()

    fun toJson(items: FileBean): String {
        return gson.toJson(items)
    }

    fun fromJson(string: String): FileBean {
        return gson.fromJson(string, FileBean::class.java)
    }

}
