// Stand-in for CameraX's androidx.camera.core.ImageProxy (androidx.camera is not served): one camera
// frame, its format, size and planes; closing it hands it back to the camera.
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
    int getFormat();

    int getWidth();

    int getHeight();

    PlaneProxy[] getPlanes();

    @Override
    void close();

    interface PlaneProxy {
        ByteBuffer getBuffer();

        int getRowStride();

        int getPixelStride();
    }
}
