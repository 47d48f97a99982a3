/*
 * Converts key/value pairs into a Bundle, choosing the typed put method from each value's runtime
 * type and throwing IllegalArgumentException for types it cannot store. The order of the branches
 * matters. Bundle and CharSequence are tested before Parcelable, and typed arrays before
 * Serializable, so each value lands in its most specific put method.
 */
package os.bundle

import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import java.io.Serializable

fun bundleOf(vararg pairs: kotlin.Pair<String, Any?>): Bundle {
    // The Bundle is sized to the pair count. A repeated key keeps the value from its last pair.
    val bundle = Bundle(pairs.size)
    pairs.forEach { pair ->
        when (val value = pair.second) {
            // A null value still creates the key, stored as a null String.
            null -> bundle.putString(pair.first, null)
            is Boolean -> bundle.putBoolean(pair.first, value)
            is Byte -> bundle.putByte(pair.first, value)
            is Char -> bundle.putChar(pair.first, value)
            is Double -> bundle.putDouble(pair.first, value)
            is Float -> bundle.putFloat(pair.first, value)
            is Int -> bundle.putInt(pair.first, value)
            is Long -> bundle.putLong(pair.first, value)
            is Short -> bundle.putShort(pair.first, value)
            is Bundle -> bundle.putBundle(pair.first, value)
            is CharSequence -> bundle.putCharSequence(pair.first, value)
            is Parcelable -> bundle.putParcelable(pair.first, value)
            is BooleanArray -> bundle.putBooleanArray(pair.first, value)
            is ByteArray -> bundle.putByteArray(pair.first, value)
            is CharArray -> bundle.putCharArray(pair.first, value)
            is DoubleArray -> bundle.putDoubleArray(pair.first, value)
            is FloatArray -> bundle.putFloatArray(pair.first, value)
            is IntArray -> bundle.putIntArray(pair.first, value)
            is LongArray -> bundle.putLongArray(pair.first, value)
            is ShortArray -> bundle.putShortArray(pair.first, value)
            is Array<*> -> {
                // Only the array's declared component type is checked, not its elements. An
                // Array<Any> holding only strings has component Object, matches none of the
                // branches, and throws.
                val valueType = value.javaClass.componentType
                @Suppress("UNCHECKED_CAST")
                when {
                    Parcelable::class.java.isAssignableFrom(valueType) ->
                        bundle.putParcelableArray(pair.first, value as Array<Parcelable>)
                    // String is tested before CharSequence because String implements it, so
                    // Array<String> goes to putStringArray.
                    String::class.java.isAssignableFrom(valueType) ->
                        bundle.putStringArray(pair.first, value as Array<String>)
                    CharSequence::class.java.isAssignableFrom(valueType) ->
                        bundle.putCharSequenceArray(pair.first, value as Array<CharSequence>)
                    // The whole array is stored as a single Serializable value rather than element
                    // by element.
                    Serializable::class.java.isAssignableFrom(valueType) ->
                        bundle.putSerializable(pair.first, value as Serializable)
                    else -> {
                        val valueTypeCanonicalName = valueType.canonicalName
                        throw IllegalArgumentException(
                            "Illegal value array type $valueTypeCanonicalName for key \"${pair.first}\"")
                    }
                }
            }
            is Serializable -> bundle.putSerializable(pair.first, value)
            is IBinder -> bundle.putBinder(pair.first, value)
            is Size -> bundle.putSize(pair.first, value)
            is SizeF -> bundle.putSizeF(pair.first, value)
            else -> {
                // canonicalName can be null, for example for anonymous classes, and the message
                // then shows "null".
                val valueTypeCanonicalName = value.javaClass.canonicalName
                throw IllegalArgumentException(
                    "Illegal value type $valueTypeCanonicalName for key \"${pair.first}\"")
            }
        }
    }
    return bundle
}
