// Stand-in for CameraX's androidx.camera.core.ZoomState (androidx.camera is not served): the zoom of
// a camera, which the callers only observe.
package androidx.camera.core;

public interface ZoomState {
}
