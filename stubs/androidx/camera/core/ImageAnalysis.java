// Stand-in for CameraX's androidx.camera.core.ImageAnalysis (androidx.camera is not served): hands the
// camera's frames to the analyzer on its executor; with KEEP_ONLY_LATEST a frame that arrives while
// the analyzer still holds the previous one is dropped.
package androidx.camera.core;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    private final int aspectRatio;
    private Executor executor;
    private Analyzer analyzer;
    private ImageProxy pending;

    private ImageAnalysis(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public synchronized void clearAnalyzer() {
        this.executor = null;
        this.analyzer = null;
    }

    /** The picture shape asked for (AspectRatio); the stand-in camera sizes its frames by it. */
    public int getTargetAspectRatio() {
        return aspectRatio;
    }

    /**
     * Called by the stand-in camera with each new frame: false when there is no analyzer or the
     * analyzer has not closed the previous frame yet (the frame is dropped).
     */
    public synchronized boolean offer(ImageProxy image) {
        if (analyzer == null || pending != null) {
            return false;
        }
        Analyzer target = analyzer;
        pending = image;
        try {
            executor.execute(() -> target.analyze(image));
        } catch (RejectedExecutionException e) {
            pending = null;
            return false;
        }
        return true;
    }

    /** The analyzer closed the frame it was handed. */
    public synchronized void onClosed(ImageProxy image) {
        if (pending == image) {
            pending = null;
        }
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        private int aspectRatio = AspectRatio.RATIO_4_3;

        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public Builder setTargetAspectRatio(int aspectRatio) {
            this.aspectRatio = aspectRatio;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(aspectRatio);
        }
    }
}
