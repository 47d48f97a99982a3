// The Flyme animation toolkit's cubic Bezier easing (interpolator.CubicBezierInterpolator, not served):
// the framework's PathInterpolator with the two control points (x1, y1) and (x2, y2).
package interpolator;

import android.view.animation.PathInterpolator;

public class CubicBezierInterpolator extends PathInterpolator {

    public CubicBezierInterpolator(float x1, float y1, float x2, float y2) {
        super(x1, y1, x2, y2);
    }

    public static CubicBezierInterpolator create(float x1, float y1, float x2, float y2) {
        return new CubicBezierInterpolator(x1, y1, x2, y2);
    }
}
