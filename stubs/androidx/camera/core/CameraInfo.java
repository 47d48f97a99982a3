// Stand-in for CameraX's androidx.camera.core.CameraInfo (androidx.camera is not served): the state
// a bound camera reports.
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    LiveData<ZoomState> getZoomState();
}
