// Stand-in for CameraX's androidx.camera.lifecycle.ProcessCameraProvider (androidx.camera is not
// served) and for the phone's back camera: the camera "sees" the PNG named by the system property
// "bx.camera.image" (the other phone's QR code, held in the middle of the view) and hands it to the
// bound ImageAnalysis as YUV_420_888 frames, about ten a second while the owner is started.
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;

import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProcessCameraProvider {
    /** The system property naming the PNG the camera sees; unset, it sees a plain grey wall. */
    public static final String IMAGE_PROPERTY = "bx.camera.image";
    /** The frames' long side, as a sensor gives them (landscape); the short side follows the ratio. */
    private static final int FRAME_LONG_SIDE = 1280;
    /** The part of the picture's short side that the other phone's code fills. */
    private static final float CODE_SHARE = 0.4f;
    private static final long FRAME_INTERVAL_MS = 100;

    private static ProcessCameraProvider instance;

    private final List<Binding> bindings = new ArrayList<>();
    private final Camera camera = new BackCamera();
    private Thread frameThread;

    private ProcessCameraProvider() {
    }

    public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        if (instance == null) {
            instance = new ProcessCameraProvider();
        }
        ProcessCameraProvider provider = instance;
        return CallbackToFutureAdapter.getFuture(completer -> completer.set(provider));
    }

    /** This phone has one camera, at the back. */
    public boolean hasCamera(CameraSelector selector) {
        Integer facing = selector.getLensFacing();
        return facing == null || facing == CameraSelector.LENS_FACING_BACK;
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        if (!hasCamera(selector)) {
            throw new IllegalArgumentException("No camera matches the selector");
        }
        Binding binding = new Binding(owner, Arrays.asList(useCases));
        synchronized (bindings) {
            bindings.add(binding);
        }
        owner.getLifecycle().addObserver(binding);
        startFrames();
        return camera;
    }

    public void unbindAll() {
        List<Binding> all;
        synchronized (bindings) {
            all = new ArrayList<>(bindings);
            bindings.clear();
        }
        for (Binding binding : all) {
            binding.owner.getLifecycle().removeObserver(binding);
        }
    }

    public void shutdown() {
        unbindAll();
        synchronized (ProcessCameraProvider.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private synchronized void startFrames() {
        if (frameThread != null) {
            return;
        }
        frameThread = new Thread(this::runFrames, "camera-frames");
        frameThread.setDaemon(true);
        frameThread.start();
    }

    private void runFrames() {
        Scene scene = new Scene();
        while (true) {
            List<ImageAnalysis> targets = new ArrayList<>();
            synchronized (bindings) {
                if (bindings.isEmpty()) {
                    synchronized (this) {
                        frameThread = null;
                    }
                    return;
                }
                for (Binding binding : bindings) {
                    if (binding.started) {
                        for (UseCase useCase : binding.useCases) {
                            if (useCase instanceof ImageAnalysis) {
                                targets.add((ImageAnalysis) useCase);
                            }
                        }
                    }
                }
            }
            for (ImageAnalysis analysis : targets) {
                boolean wide = analysis.getTargetAspectRatio() == AspectRatio.RATIO_16_9;
                int width = FRAME_LONG_SIDE;
                int height = wide ? FRAME_LONG_SIDE * 9 / 16 : FRAME_LONG_SIDE * 3 / 4;
                analysis.offer(new Frame(analysis, width, height, scene.luma(width, height)));
            }
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Use cases bound to one owner; they get frames while it is started, and are unbound when it is destroyed. */
    private final class Binding implements LifecycleEventObserver {
        final LifecycleOwner owner;
        final List<UseCase> useCases;
        volatile boolean started;

        Binding(LifecycleOwner owner, List<UseCase> useCases) {
            this.owner = owner;
            this.useCases = useCases;
            this.started = owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            started = source.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
            if (event == Lifecycle.Event.ON_DESTROY) {
                synchronized (bindings) {
                    bindings.remove(this);
                }
                source.getLifecycle().removeObserver(this);
            }
        }
    }

    /**
     * What the lens sees, as the luminance of a landscape sensor frame: upright (after the quarter
     * turn clockwise that stands a back camera's frame up) a white picture with the PNG in its middle.
     */
    private static final class Scene {
        private String path;
        private long modified;
        private Bitmap image;

        byte[] luma(int width, int height) {
            Bitmap picture = load();
            byte[] y = new byte[width * height];
            if (picture == null) {
                Arrays.fill(y, (byte) 0x80);
                return y;
            }
            // The upright picture is height wide and width tall; the PNG is in its middle, side wide
            // and as tall as its own shape makes it (a phone's screen held up to the lens is not squashed).
            int side = (int) (Math.min(width, height) * CODE_SHARE);
            int tall = side * picture.getHeight() / picture.getWidth();
            int left = (height - side) / 2;
            int top = (width - tall) / 2;
            int[] pixels = new int[picture.getWidth() * picture.getHeight()];
            picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
            for (int fy = 0; fy < height; fy++) {
                for (int fx = 0; fx < width; fx++) {
                    // Sensor pixel (fx, fy) shows upright pixel (height - 1 - fy, fx).
                    int ux = height - 1 - fy - left;
                    int uy = fx - top;
                    int value = 0xFF;
                    if (ux >= 0 && ux < side && uy >= 0 && uy < tall) {
                        int px = ux * picture.getWidth() / side;
                        int py = uy * picture.getHeight() / tall;
                        value = gray(pixels[py * picture.getWidth() + px]);
                    }
                    y[fy * width + fx] = (byte) value;
                }
            }
            return y;
        }

        private Bitmap load() {
            String name = System.getProperty(IMAGE_PROPERTY);
            if (name == null || name.isEmpty()) {
                return null;
            }
            File file = new File(name);
            if (!name.equals(path) || file.lastModified() != modified) {
                path = name;
                modified = file.lastModified();
                image = null;
                try {
                    byte[] png = Files.readAllBytes(file.toPath());
                    image = BitmapFactory.decodeByteArray(png, 0, png.length);
                } catch (IOException e) {
                    // No such picture: the camera sees a plain wall.
                }
            }
            return image;
        }

        /** Luminance of a colour; transparent parts show the white behind them. */
        private static int gray(int argb) {
            int alpha = Color.alpha(argb);
            int luma = (299 * Color.red(argb) + 587 * Color.green(argb) + 114 * Color.blue(argb)) / 1000;
            return (luma * alpha + 0xFF * (0xFF - alpha)) / 0xFF;
        }
    }

    /** One YUV_420_888 frame: the luminance plane and two neutral chroma planes of a quarter its size. */
    private static final class Frame implements ImageProxy {
        private final ImageAnalysis owner;
        private final int width;
        private final int height;
        private final PlaneProxy[] planes;

        Frame(ImageAnalysis owner, int width, int height, byte[] luma) {
            this.owner = owner;
            this.width = width;
            this.height = height;
            byte[] chroma = new byte[(width / 2) * (height / 2)];
            Arrays.fill(chroma, (byte) 0x80);
            planes = new PlaneProxy[]{
                    new Plane(luma, width),
                    new Plane(chroma.clone(), width / 2),
                    new Plane(chroma, width / 2),
            };
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public PlaneProxy[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
            owner.onClosed(this);
        }
    }

    private static final class Plane implements ImageProxy.PlaneProxy {
        private final ByteBuffer buffer;
        private final int rowStride;

        Plane(byte[] data, int rowStride) {
            this.buffer = ByteBuffer.wrap(data);
            this.rowStride = rowStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return 1;
        }
    }

    private static final class BackCamera implements Camera, CameraInfo {
        private final MutableLiveData<ZoomState> zoomState = new MutableLiveData<>();

        @Override
        public CameraInfo getCameraInfo() {
            return this;
        }

        @Override
        public LiveData<ZoomState> getZoomState() {
            return zoomState;
        }
    }
}
