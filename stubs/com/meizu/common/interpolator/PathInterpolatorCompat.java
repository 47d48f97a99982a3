// Stand-in for the Flyme SDK's cubic-Bezier interpolator (com.meizu.common.interpolator, not served):
// hands on to androidx core's PathInterpolatorCompat.
package com.meizu.common.interpolator;

import android.view.animation.Interpolator;

public class PathInterpolatorCompat implements Interpolator {
    private final Interpolator curve;

    public PathInterpolatorCompat(float controlX1, float controlY1, float controlX2, float controlY2) {
        curve = androidx.core.view.animation.PathInterpolatorCompat.create(controlX1, controlY1, controlX2, controlY2);
    }

    @Override
    public float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
