// Stand-in for CameraX's androidx.camera.core.Preview (androidx.camera is not served): the preview use
// case; it keeps the surface provider it is given (the stand-in camera draws no preview).
package androidx.camera.core;

import androidx.annotation.Nullable;

public final class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(@Nullable SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    /** Where the preview is drawn (a PreviewView). */
    public interface SurfaceProvider {
    }

    public static final class Builder {
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
