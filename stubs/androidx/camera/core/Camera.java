// Stand-in for CameraX's androidx.camera.core.Camera (androidx.camera is not served): the camera
// that use cases were bound to.
package androidx.camera.core;

public interface Camera {
    CameraInfo getCameraInfo();
}
