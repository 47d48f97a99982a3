/*
 * Defines the parcelable key type for the memory cache, whose only concrete form wraps a single
 * string.
 */
package com.ixnelia.obmevo.common.widget.thumbnail.memorycache

import android.os.Parcel
import android.os.Parcelable

interface IMemoryCache {
    abstract class Key : Parcelable {
        companion object {
            @JvmStatic
            fun create(value: String): Key {
                return Simple(value)
            }
        }

        /**
         * As a data class, two keys holding the same string are equal and hash alike.
         */
        data class Simple(
            val value: String,
        ) : Key(), Parcelable {

            override fun describeContents(): Int = 0
            override fun writeToParcel(out: Parcel, flags: Int) {
                out.writeString(value)
            }

            class SimpleKeyCreator : Parcelable.Creator<Simple> {
                override fun createFromParcel(source: Parcel): Simple {
                    // Reads back the one string that writeToParcel wrote; the non-null assertion
                    // holds because value itself is never null.
                    return Simple(source.readString()!!)
                }

                override fun newArray(size: Int): Array<out Simple?> {
                    return arrayOfNulls(size)
                }

            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Simple> = SimpleKeyCreator()
            }
        }
    }
}
