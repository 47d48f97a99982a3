// Stand-in for CameraX's androidx.camera.core.AspectRatio (androidx.camera is not served): the two
// picture shapes a use case can ask the camera for.
package androidx.camera.core;

public final class AspectRatio {
    public static final int RATIO_4_3 = 0;
    public static final int RATIO_16_9 = 1;

    private AspectRatio() {
    }
}
