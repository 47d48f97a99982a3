/*
 * Callback receiving each analyzed frame's bytes with its width and height.
 */
package com.ixnelia.obmevo.business.boxing.utils.camera

interface FrameListener {
    fun onFrame(data: ByteArray, imageWidth: Int, imageHeight: Int)
}
