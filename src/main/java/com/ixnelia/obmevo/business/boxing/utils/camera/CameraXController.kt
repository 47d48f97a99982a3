/*
 * Wraps CameraX so a caller gets a preview on a surface and a stream of frame byte arrays from one
 * lifecycle-bound camera. initCamera gets the process camera provider asynchronously, picks a lens
 * on the main thread, then runs the preview requests that startPreviewWhenReady queued; later
 * requests bind at once. bindPreview rebinds a Preview and an ImageAnalysis with one shared aspect
 * ratio, and the analyzer copies each YUV_420_888 frame into planar Y, U, V bytes on a single
 * background thread before handing it to the frame listener. release stops the analyzer thread and
 * unbinds and shuts down the provider.
 */
package com.ixnelia.obmevo.business.boxing.utils.camera

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.util.Log
import android.view.Surface
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import logging.BaseLogger

class CameraXController(
    private val context: Context,
    private val lifeOwner: LifecycleOwner
) : BaseLogger("BxCameraX") {

    // 镜头朝向
    private var lensFacing = CameraSelector.LENS_FACING_BACK

    //相机对象
    private var cameraProvider: ProcessCameraProvider? = null

    //执行器
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    // 帧输出监听
    private var frameListener: FrameListener? = null

    // 相机初始化完成前缓存的操作，在相机初始化完成后再执行
    private val pendingActions = ArrayList<() -> Unit>()

    //帧分析
    private var imageAnalysis: ImageAnalysis? = null

    //帧预览
    private var preview: Preview? = null

    //相机
    private var camera: Camera? = null
    @Volatile
    private var initialized = false

    /**
     * 计算绑定比例
     */
    private fun computeAspectRatio(width: Int, height: Int): Int {
        // Divides the long side by the short side so portrait and landscape give the same ratio;
        // e.g. 1080x1920 gives 1.78, nearest 16:9, and 1080x1440 gives 1.33, nearest 4:3.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        // A tie picks 4:3; with exactly one side zero the ratio is infinite, both distances are
        // infinite and 4:3 is picked as well.
        return if (abs(previewRatio - 4.toDouble() / 3) <= abs(
                previewRatio - 16.toDouble() / 9
            )
        ) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }


    private fun hasFrontCamera(): Boolean {
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) ?: false
    }

    private fun hasBackCamera(): Boolean {
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) ?: false
    }

    /**
     * 初始化摄像头-优先使用后摄像头
     */
    fun initCamera() {
        //获取摄像头控制类
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context.applicationContext)
        // Runs on the main thread after the future completes, so get() here does not wait.
        cameraProviderFuture.addListener({
            //获取摄像头数据对象
            cameraProvider = cameraProviderFuture.get()
            //启用后置摄像头
            lensFacing = if (hasBackCamera()) {
                CameraSelector.LENS_FACING_BACK
            } else {
                if (hasFrontCamera()) {
                    CameraSelector.LENS_FACING_FRONT
                } else {
                    logInfo("back and front camera error")
                    CameraSelector.LENS_FACING_BACK
                }
            }
            // Setting the flag and draining the queue under the lock that startPreviewWhenReady
            // also takes means each request is either queued before this drain or sees the flag
            // and binds itself, so none is lost; queued actions run in insertion order on the main
            // thread.
            synchronized(pendingActions) {
                initialized = true
                // 执行相机初始化完成前缓存的操作
                for (pendingAction in pendingActions) {
                    pendingAction.invoke()
                }
            }
        }, ContextCompat.getMainExecutor(context.applicationContext))
    }

    /**
     * The listener is read per frame, so it can be set after binding; it is called on the
     * analyzer's background thread.
     */
    fun setFrameListener(callback: FrameListener){
        this.frameListener = callback
    }

    /**
     * 等待初始化完成之后开启预览
     */
    fun startPreviewWhenReady(surfaceProvider: Preview.SurfaceProvider, viewWidth: Int, viewHeight: Int) {
        synchronized(pendingActions){
            if (initialized){
                bindPreview(surfaceProvider, viewWidth, viewHeight)
            }else{
                // The view size is captured here and used when initCamera drains the queue.
                pendingActions.add {
                    bindPreview(surfaceProvider, viewWidth, viewHeight)
                }
            }
        }
    }

    private fun bindPreview(surfaceProvider: Preview.SurfaceProvider, width: Int, height: Int) {
        //计算比例
        val screenAspectRatio = computeAspectRatio(width, height)
        Log.d("CameraActivity", "Preview aspect ratio: $screenAspectRatio")

        val cameraProvider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        //解除旧预览的渲染视图
        preview?.let {
            // Detaches the old preview from its surface before replacing it; a failure is printed
            // and the rebind continues.
            try {
                it.setSurfaceProvider(null)
            }catch (t: Throwable){
                t.printStackTrace()
            }
        }

        // 预览控制类
        preview = Preview.Builder()
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(Surface.ROTATION_0)
            .build()

        // 设置渲染视图
        preview?.setSurfaceProvider(surfaceProvider)

        // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy, so a slow listener
        // lowers the frame rate instead of building a queue.
        imageAnalysis = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(Surface.ROTATION_0)
            .build()

        // The single-thread executor hands frames to the listener one at a time, in order.
        imageAnalysis?.setAnalyzer(executor, object : YuvFrameAnalyzer() {
            override fun onFrame(data: ByteArray, imageWidth: Int, imageHeight: Int) {
                frameListener?.onFrame(data, imageWidth, imageHeight)
            }
        })

        // Must unbind all use cases before rebinding them.
        cameraProvider.unbindAll()

        //清除缩放状态的观察者
        camera?.cameraInfo
            ?.zoomState
            ?.removeObservers(this@CameraXController.lifeOwner)

        // If binding throws, the error is only logged and camera keeps its previous value.
        try {
            camera = cameraProvider.bindToLifecycle(
                lifeOwner,
                cameraSelector,
                preview,
                imageAnalysis
            )
        } catch (exc: Exception) {
            Log.e("CameraActivity", "Use case binding failed", exc)
        }
    }

    /**
     * Stops frame delivery, stops the executor, unbinds, then shuts the provider down; a shutdown
     * failure is printed, not thrown.
     */
    @SuppressLint("RestrictedApi")
    fun release(){
        imageAnalysis?.clearAnalyzer()
        executor.shutdown()
        cameraProvider?.unbindAll()
        try {
            cameraProvider?.shutdown()
        }catch (t: Throwable){
            t.printStackTrace()
        }
        preview?.setSurfaceProvider(null)
    }

    // 这里我们用抽象类来封装 ImageAnalysis.Analyzer 的样板代码
    abstract class YuvFrameAnalyzer : ImageAnalysis.Analyzer {

        /**
         * Other formats are closed without a callback. Bytes are copied out before close because
         * the plane buffers are unusable afterwards, and closing before onFrame lets the next
         * frame arrive while the subclass works on the copy.
         */
        override fun analyze(image: ImageProxy) {
            if (ImageFormat.YUV_420_888 != image.format) {
                image.close()
                return
            }

            val width = image.width
            val height = image.height
            val yuvToNv21 = yuvToNv21(image)

            image.close()

            // 回调给子类处理
            onFrame(yuvToNv21, width, height)
        }

        /**
         * 将YUV_420_888图像按行复制为连续的字节数组，依次为Y、U、V数据
         */
        protected fun yuvToNv21(image: ImageProxy): ByteArray {
            val planes = image.planes
            val yBuffer = planes[0].buffer
            val uBuffer = planes[1].buffer
            val vBuffer = planes[2].buffer

            val width = image.width
            val height = image.height

            // 定义最后nv21的大小
            val nv21 = ByteArray(image.width * image.height * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8)
            // 定义u,v数量
            val u = ByteArray(planes[1].rowStride)
            val v = ByteArray(planes[2].rowStride)

            // getBitsPerPixel gives 12 for YUV_420_888, so bytesPerPixel is 1 and the output holds
            // 1.5 bytes per pixel; for 640x480 that is 460800 bytes, ySize 307200 and uvSize
            // 76800, laid out as Y, then U, then V.
            val bytesPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8
            val ySize = width * height * bytesPerPixel
            val uvSize = ySize / 4

            var pos = 0
            for (row in 0 until height) {
                // 按行复制y数据，跳过行尾的对齐字节
                val rowLength = bytesPerPixel * width
                // Copies one row's visible luma bytes, then skips its padding; the last row is not
                // skipped because the buffer may end right after its pixels.
                yBuffer[nv21, pos, rowLength]
                if (height - row != 1) {
                    yBuffer.position(yBuffer.position() + planes[0].rowStride - rowLength)
                }
                pos += rowLength

                val halfHeight = height / 2
                // Only the first height/2 luma rows also read a chroma row; each full read moves
                // the buffer by one rowStride, onto the next chroma row.
                if (row < halfHeight) {
                    // 最后一行数据不足一个rowStride，只读取剩余部分
                    var length = planes[1].rowStride
                    if (halfHeight - row == 1) {
                        // The last chroma row may end just after its last sample; e.g. width 640,
                        // pixelStride 2 reads 319*2+1 = 639 bytes.
                        length = (width / 2 - 1) * planes[1].pixelStride + 1
                    }
                    uBuffer[u, 0, length]
                    vBuffer[v, 0, length]
                    // 按pixelStride取出u,v数据
                    for (col in 0 until width / 2) {
                        // pixelStride*col picks samples out of an interleaved row, e.g. bytes 0,
                        // 2, 4 for pixelStride 2.
                        val offset = row * width / 2
                        nv21[ySize + offset + col] = u[planes[1].pixelStride * col]
                        nv21[ySize + uvSize + offset + col] = v[planes[2].pixelStride * col]
                    }
                }
            }
            return nv21
        }

        // 抽象方法，由子类实现具体处理逻辑
        protected abstract fun onFrame(data: ByteArray, imageWidth: Int, imageHeight: Int)
    }


    companion object
}
