// Stand-in for CameraX's androidx.camera.view.PreviewView (androidx.camera is not served): the view a
// camera preview is drawn into; the stand-in camera draws nothing, so it stays blank.
package androidx.camera.view;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {
    private ImplementationMode implementationMode = ImplementationMode.PERFORMANCE;
    private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {
    };

    public PreviewView(Context context) {
        super(context);
    }

    public ImplementationMode getImplementationMode() {
        return implementationMode;
    }

    public void setImplementationMode(ImplementationMode implementationMode) {
        this.implementationMode = implementationMode;
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    public enum ImplementationMode {
        PERFORMANCE,
        COMPATIBLE
    }
}
