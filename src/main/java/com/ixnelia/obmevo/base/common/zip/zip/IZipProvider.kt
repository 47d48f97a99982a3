/*
 * Gives an ellipsis root for a file, or null, and answers whether to stop.
 */
package com.ixnelia.obmevo.base.common.zip.zip

import java.io.File

interface IZipProvider {

    fun ellipsisRootProvider(file: File) : File?

    fun stop() : Boolean

}
