/*
 * Supplies one shared Gson, built on first call to getGson, whose HashMap deserializer turns a
 * JSON object into a map of Boolean, String, Double or Long values keyed by the object's member
 * names.
 */
package com.ixnelia.obmevo.migration.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import logging.BaseLogger
import java.lang.reflect.Type

object GsonHolder : BaseLogger("BX-MIGRATION") {
    private val lazyGson: Gson by lazy {
        GsonBuilder()
            .registerTypeAdapter(
                HashMap::class.java,
                JsonDeserializer<Any> { json: JsonElement, type: Type, context: JsonDeserializationContext ->
                    val map: MutableMap<Any, Any> = HashMap()
                    json.asJsonObject.entrySet().forEach { entry ->
                        val prim: JsonPrimitive = entry.value as JsonPrimitive

                        when {
                            prim.isBoolean -> {
                                map[entry.key] = prim.asBoolean
                            }

                            prim.isString -> {
                                map[entry.key] = prim.asString
                            }

                            prim.isNumber -> {
                                val value = prim.asString
                                // The number's text picks the Kotlin type: "3.5" is stored as
                                // Double 3.5, while "42" is stored as Long 42.
                                if (value.contains(".")) {
                                    map[entry.key] = prim.asDouble
                                } else {
                                    map[entry.key] = prim.asLong
                                }
                            }

                            else -> {
                                logError("UnSupport type. prim:$prim")
                            }
                        }
                    }
                    map
                })
            .create()
    }

    fun getGson(): Gson {
        return lazyGson
    }
}
