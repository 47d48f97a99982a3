/*
 * Lookup key pairing a model class with a thumbnail class.
 */
package com.ixnelia.obmevo.common.widget.thumbnail

data class FetcherKey(
    val modelClazz: Class<*>,
    val thumbnailClazz: Class<*>
)
