// Stand-in for CameraX's androidx.camera.core.UseCase (androidx.camera is not served): what can be
// bound to a camera (preview, image analysis).
package androidx.camera.core;

public abstract class UseCase {
}
