/*
 * Blends a source face into a target image by mixing OpenGL passes with OpenCV. The constructor
 * stores the source face box and mesh grid, then the target crop, a mesh deformed to the target
 * landmarks and its index buffers. GL work that needs the context, such as the preview texture
 * upload, the target-sized framebuffers and the mesh buffers, is queued with runOnDraw and runs at
 * the start of the next onDraw. Each draw copies the input texture and warps it. It reads back the
 * source face and draws it as a mesh over a target-sized framebuffer, then reads that crop.
 * seamlessClone merges the crop into the target, and the result goes to the screen either directly
 * or through the mask framebuffer with an optional preview overlay. The callback is then notified.
 */
package com.miritix.camera.android.faceSwap.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.faceSwap.FaceSwapActivity;
import com.miritix.camera.android.faceSwap.bean.FaceSwapItem;
import com.miritix.camera.android.faceSwap.filter.renderer.FaceMaskRenderer;
import com.miritix.camera.android.faceSwap.filter.renderer.FaceOverlayRenderer;
import com.miritix.camera.android.faceSwap.filter.renderer.FaceWarpRenderer;
import com.miritix.camera.android.faceSwap.util.PointUtils;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.miritix.camera.android.filter.utils.Utils;
import com.miritix.camera.android.stasm.StasmMeshUtils;
import com.miritix.camera.android.util.BitmapUtils;
import com.miritix.stasm.StasmSDKHelper;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class FaceSwapFilter extends GPUImageFilter {

    /**
     * Held weakly so the filter does not keep the render callback alive.
     */
    private WeakReference<FaceSwapActivity.RenderCallback> callbackRef;
    private Bitmap sourceBitmap;
    private float[] triangles;
    private float[] sourceLandmarks;
    private ByteBuffer pixelBuffer;
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;
    private GPUImageFilter baseFilter = new GPUImageFilter();
    private FaceOverlayRenderer overlayFilter = new FaceOverlayRenderer();
    private Bitmap targetBitmap;
    private RectF faceRect;
    private FaceWarpRenderer faceWarper;
    private FaceMaskRenderer faceRenderer;
    private ArrayList<Buffer> indexBuffers;
    private float[] landmarkPoints;
    private Rect cropRect;
    private Bitmap cropBitmap;
    private Rect maskRect;
    /**
     * Each id stays -1 until OpenGlUtils.bindFrameBufferToTexture fills it. Warp and blend are
     * sized to the source bitmap, and result and mask are sized to the target bitmap.
     */
    private int[] warpFboIds = new int[]{-1};
    private int[] warpTexIds = new int[]{-1};
    private int[] blendFboIds = new int[]{-1};
    private int[] blendTexIds = new int[]{-1};
    private int[] maskFboIds = new int[]{-1};
    private int[] maskTexIds = new int[]{-1};
    private int[] resultFboIds = new int[]{-1};
    private int[] resultTexIds = new int[]{-1};
    private FloatBuffer maskVertexBuffer;
    /**
     * Texture id of the preview bitmap. It stays -1 until the upload queued by setMaskBitmap has
     * run on the GL thread.
     */
    private int pendingMaskIndex = -1;
    private ByteBuffer readBuffer;
    private int sourceWidth;
    private int sourceHeight;
    private Mat maskMat;
    private Mat cropMat;
    private Mat targetMat;
    private Bitmap captureBitmap;
    /**
     * -1 means the current item has no preview overlay, so maskRect and the overlay pass are
     * skipped.
     */
    private int maskResId;
    private FloatBuffer outputTextureBuffer;
    /**
     * Chooses whether onDraw draws the blended result straight to the default framebuffer or
     * through the mask framebuffer first.
     */
    private boolean directOutput;

    public FaceSwapFilter(float[] landmarkPoints, Bitmap sourceBitmap, Bitmap targetBitmap,
                          FaceSwapItem swapItem, FloatBuffer outputTextureBuffer, boolean directOutput) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                "uniform sampler2D inputImageTexture;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}");

        // setSourceImage must come first. setTargetImage clears pixelBuffer, and prepareFaceRegion
        // reads sourceLandmarks, faceRect and triangles, all of which are created there.
        setSourceImage(landmarkPoints, sourceBitmap);
        this.directOutput = directOutput;
        setTargetImage(targetBitmap, swapItem, outputTextureBuffer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        baseFilter.onDestroy();
        overlayFilter.onDestroy();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {

        GLES20.glUseProgram(mGLProgId);
        // Queued tasks run here, before the init check, with the GL context current.
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }

        // 绑定纹理到第一个fbo，绑定fbo, 准备被二次渲染
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, warpFboIds[0]);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glViewport(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        // Copies the input texture into the warp texture at source size so faceWarper has a
        // texture it can sample.
        baseFilter.onDraw(textureId, mGLCubeBuffer, mGLTextureFlipBuffer);
        // 绑定第二个，只有画过了才有纹理
        // 清空第二个fbo
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, blendFboIds[0]);
        GLES20.glViewport(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Draws the source face, warped by its landmarks, into the blend framebuffer bound just
        // above.
        faceWarper.warp(sourceLandmarks, sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                warpTexIds[0]);

        float[] textureCoord = Utils.getTextureCoord(mFlipHorizontal, mFlipVertical,
                mRotation.asInt(), Utils.VERTEX_MODE.ABDC);

        // 计算得到当前texture的待读取rect区域
        Rect readRect = new Rect((int) faceRect.left, (int) faceRect.top,
                (int) faceRect.right, (int) faceRect.bottom);
        // The following glReadPixels writes width × height × 4 bytes into pixelBuffer.
        // setSourceImage sized that buffer from faceRect, so the adjusted rect must not grow past
        // faceRect's area.
        Utils.countReadPixelRect(readRect, 0, false, false,
                textureCoord, Utils.VERTEX_MODE.ABDC);

        // 当读取部分纹理时，需要使用ByteBuffer?
        pixelBuffer.clear();

        // 开启的是第二个fbo，在第二个fbo中读取数据，读取的数据结果集是第二个fbo绑定的纹理
        GLES20.glReadPixels(readRect.left, readRect.top, readRect.width(), readRect.height(),
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

        // Copies the RGBA bytes of the warped face region into a bitmap of the same size.
        captureBitmap = Bitmap.createBitmap(readRect.width(), readRect.height(), Bitmap.Config.ARGB_8888);
        captureBitmap.copyPixelsFromBuffer(pixelBuffer);

        // load new texture
        int captureTexId = OpenGlUtils.loadTexture(captureBitmap, -1, false);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, resultFboIds[0]);
        GLES20.glViewport(0, 0, targetBitmap.getWidth(), targetBitmap.getHeight());
        GLES20.glClearColor(0, 0, 0, 0);
        // Draws the captured face over the deformed mesh into the target-sized result framebuffer.
        // The capture texture is deleted because every frame uploads a new one.
        faceRenderer.render(captureTexId);
        GLES20.glDeleteTextures(1, new int[]{captureTexId}, 0);

        readBuffer.position(0);

        float[] textureCoord2 = Utils.getTextureCoord(mFlipHorizontal, mFlipVertical,
                mRotation.asInt(), Utils.VERTEX_MODE.ABDC);
        Rect rect1 = new Rect(cropRect);
        // Applies the same adjustment to cropRect, the target face box. readBuffer holds exactly
        // cropRect's width × height × 4 bytes.
        Utils.countReadPixelRect(rect1, 0, false, false,
                textureCoord2, Utils.VERTEX_MODE.ABDC);

        readBuffer.clear();

        GLES20.glReadPixels(rect1.left, rect1.top, rect1.width(), rect1.height(),
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, readBuffer);

        // Copies the readback into the crop-sized RGBA Mat. array() is available because
        // readBuffer is a heap buffer from ByteBuffer.allocate.
        maskMat.put(0, 0, readBuffer.array());

        // Starts all zero, so only pixels the mesh actually drew become part of the clone mask.
        Mat mat1 = new Mat(maskMat.size(), CvType.CV_8UC1, Scalar.all(0));

        countMaskMat(mat1.getNativeObjAddr(), maskMat.getNativeObjAddr());

        // seamlessClone centres the patch on this point, so the face lands where the crop was
        // read. For example, a crop from (100,150) to (300,400) gives the point (200,275).
        Point point = new Point(rect1.centerX(), rect1.centerY());
        Mat result = new Mat(targetBitmap.getHeight(), targetBitmap.getWidth(), CvType.CV_8UC3);
        Mat dstMat = new Mat(targetMat.width(), targetMat.height(), CvType.CV_8UC3);
        // seamlessClone works on 3-channel images, so both the target and the patch drop alpha,
        // and cvtColor sizes each output to match its input.
        Imgproc.cvtColor(targetMat, dstMat, Imgproc.COLOR_RGBA2RGB);
        Mat srcMat = new Mat(maskMat.width(), maskMat.height(), CvType.CV_8UC3);
        Imgproc.cvtColor(maskMat, srcMat, Imgproc.COLOR_RGBA2RGB);
        // NORMAL_CLONE carries the patch's gradients into the target only where mat1 is 255.
        Photo.seamlessClone(srcMat, dstMat, mat1, point, result, Photo.NORMAL_CLONE);
        Bitmap resultBitmap = Bitmap.createBitmap(result.width(), result.height(), Bitmap.Config.ARGB_8888);
        org.opencv.android.Utils.matToBitmap(result, resultBitmap);

        // load new texture
        // draw to maskFbos first
        int textureId1 = OpenGlUtils.loadTexture(directOutput ? BitmapUtils.copy(resultBitmap) : resultBitmap, -1);

        if (directOutput) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, getOutputWidth(), getOutputHeight());
            GLES20.glClearColor(0, 0, 0, 0);
            // Draws straight to the default framebuffer, using outputTextureBuffer as the vertex
            // positions.
            baseFilter.onDraw(textureId1, outputTextureBuffer, mGLTextureFlipBuffer);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, maskFboIds[0]);
            GLES20.glViewport(0, 0, targetBitmap.getWidth(), targetBitmap.getHeight());
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            // Otherwise the result is first drawn into the target-sized mask framebuffer.
            baseFilter.onDraw(textureId1, mGLCubeBuffer, textureBuffer);

            if (maskResId != -1) {
                // Draws the result again inside the maskRect quad with the preview texture; the
                // index is -1 if its upload has not run yet.
                overlayFilter.setMaskIndex(pendingMaskIndex);
                overlayFilter.onDraw(textureId1, maskVertexBuffer, textureBuffer);
            }

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, getOutputWidth(), getOutputHeight());
            GLES20.glClearColor(0, 0, 0, 0);
            // Shows the mask framebuffer's texture on screen at output size.
            baseFilter.onDraw(maskTexIds[0], outputTextureBuffer, textureBuffer);
        }

        GLES20.glDeleteTextures(1, new int[]{textureId1}, 0);

        // Notifies the callback only while its holder still exists.
        if (callbackRef != null) {
            FaceSwapActivity.RenderCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // Child filters need their own programs. faceRenderer takes the indexBuffers built by
        // prepareFaceRegion during construction.
        baseFilter.onInit();
        overlayFilter.onInit();
        faceRenderer = new FaceMaskRenderer(indexBuffers);
        faceWarper = new FaceWarpRenderer();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        baseFilter.onOutputSizeChanged(width, height);
        overlayFilter.onOutputSizeChanged(width, height);
        // init framebuffer by assistant bounds
        OpenGlUtils.bindFrameBufferToTexture(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                warpFboIds, warpTexIds);
        OpenGlUtils.bindFrameBufferToTexture(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                blendFboIds, blendTexIds);
    }

    private void prepareFaceRegion() {
        RectF rectF = new RectF();
        // The target face box comes from landmark values 0, 7, 4 and 3. It is padded by one pixel
        // on the left, right and bottom and clamped inside the target; for example, a left value
        // of 50.7 becomes 49.7 and is truncated to 49.
        rectF.left = Math.max(landmarkPoints[0] - 1, 0);
        rectF.top = Math.max(landmarkPoints[7], 0);
        rectF.right = Math.min(landmarkPoints[4] + 1, targetBitmap.getWidth() - 1);
        rectF.bottom = Math.min(landmarkPoints[3] + 1, targetBitmap.getHeight() - 1);
        cropRect = new Rect((int) rectF.left, (int) rectF.top,
                (int) rectF.right, (int) rectF.bottom);
        cropBitmap = Bitmap.createBitmap(cropRect.width(), cropRect.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropBitmap);
        RectF rectF1 = new RectF(0, 0, cropBitmap.getWidth(), cropBitmap.getHeight());
        // Copies cropRect of the target into cropBitmap at 1:1, since the destination has the same
        // size.
        canvas.drawBitmap(targetBitmap, cropRect, rectF1, null);
        cropMat = new Mat(cropBitmap.getHeight(), cropBitmap.getWidth(), CvType.CV_8UC4);
        org.opencv.android.Utils.bitmapToMat(cropBitmap, cropMat);
        maskMat = new Mat(cropMat.size(), CvType.CV_8UC4);
        targetMat = new Mat(targetBitmap.getHeight(), targetBitmap.getWidth(), CvType.CV_8UC4);
        org.opencv.android.Utils.bitmapToMat(targetBitmap, targetMat);
        // Sized for one RGBA readback of the crop. It is a heap buffer so maskMat.put can use
        // array().
        readBuffer = ByteBuffer.allocate(cropRect.width() * cropRect.height() * 4)
                .order(ByteOrder.nativeOrder());


        // Shifts the source landmarks by faceRect's origin and normalizes the target landmarks,
        // then deforms the triangle grid to fit the target face.
        float[] sourceLandmarksTemp = PointUtils.translate(sourceLandmarks, faceRect.left, faceRect.top);

        float[] meshLandmarks = StasmSDKHelper.deformMesh(triangles, sourceLandmarksTemp,
                PointUtils.normalize(landmarkPoints), false);
        // triangles.length / 2 is passed as the count of x,y pairs.
        float[] meshPoints = StasmMeshUtils.buildMeshPoints(targetBitmap.getWidth(),
                targetBitmap.getHeight(), (int) faceRect.width(), (int) faceRect.height(),
                triangles.length / 2, triangles, meshLandmarks);
        // The 21 × 21 index grid is one larger per side than the 20 × 20 passed to buildTriangles.
        short[] indices = StasmMeshUtils.buildIndices(21, 21, 0);
        ArrayList<float[]> pointsList = new ArrayList<>();
        ArrayList<short[]> indicesList = new ArrayList<>();
        pointsList.add(meshPoints);
        indicesList.add(indices);
        indexBuffers = StasmMeshUtils.buildIndexBuffers(pointsList, indicesList);
        // These GL calls are deferred to the next onDraw. The task uses faceRenderer, which onInit
        // creates.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // init framebuffer bound to texture
                OpenGlUtils.bindFrameBufferToTexture(targetBitmap.getWidth(),
                        targetBitmap.getHeight(), resultFboIds, resultTexIds);
                OpenGlUtils.bindFrameBufferToTexture(targetBitmap.getWidth(),
                        targetBitmap.getHeight(), maskFboIds, maskTexIds);
                // prepare buffers of mask
                faceRenderer.prepareBuffers(indexBuffers);
            }
        });
    }

    private void setSourceImage(float[] landmarkPoints, Bitmap sourceBitmap) {
        // 获取源脸的mesh
        this.sourceLandmarks = landmarkPoints;
        this.sourceWidth = sourceBitmap.getWidth();
        this.sourceHeight = sourceBitmap.getHeight();
        this.sourceBitmap = sourceBitmap;

        // fillLandmarkBuffers reads 81 x,y pairs, so landmarkPoints must hold at least 162 values.
        ByteBuffer vb1 = ByteBuffer.allocateDirect(landmarkPoints.length * 3 * 4);
        vb1.order(ByteOrder.nativeOrder());
        vertexBuffer = vb1.asFloatBuffer();

        ByteBuffer vb2 = ByteBuffer.allocateDirect(landmarkPoints.length * 2 * 4);
        vb2.order(ByteOrder.nativeOrder());
        textureBuffer = vb2.asFloatBuffer();

        fillLandmarkBuffers(landmarkPoints);

        RectF fullRectF = new RectF();
        // The source face box comes from values 0, 33, 24 and 13, with the same padding and
        // clamping, and is then floored.
        fullRectF.left = Math.max(sourceLandmarks[0] - 1, 0);
        fullRectF.top = Math.max(sourceLandmarks[33], 0);
        fullRectF.right = Math.min(sourceLandmarks[24] + 1, sourceBitmap.getWidth() - 1);
        fullRectF.bottom = Math.min(sourceLandmarks[13] + 1, sourceBitmap.getHeight() - 1);

        this.faceRect = new RectF((int) Math.floor(fullRectF.left), (int) Math.floor(fullRectF.top),
                (int) Math.floor(fullRectF.right), (int) Math.floor(fullRectF.bottom));
        // Moves the box to the origin so the triangle grid is built in face-local coordinates.
        fullRectF = new RectF(0, 0, fullRectF.width(), fullRectF.height());

        // One RGBA readback of faceRect; for example, a 200 × 240 box gives 192000 bytes.
        pixelBuffer = ByteBuffer.allocate((int) (faceRect.width() * faceRect.height()) * 4)
                .order(ByteOrder.nativeOrder());
        triangles = StasmMeshUtils.buildTriangles(fullRectF, 20, 20);

        PointUtils.reset();
    }

    /**
     * May be called again with a new target, but only after setSourceImage. It rebuilds the
     * overlay quad, the crop and the mesh, and it queues new target-sized framebuffers.
     */
    public void setTargetImage(Bitmap secondBitmap, FaceSwapItem swapItem, FloatBuffer outputTextureBuffer) {
        this.targetBitmap = secondBitmap;
        applyMaskItem(swapItem);
        pixelBuffer.clear();
        this.landmarkPoints = swapItem.getLandmarks();
        this.outputTextureBuffer = outputTextureBuffer;
        // load faceRegion
        prepareFaceRegion();
    }

    private void applyMaskItem(FaceSwapItem item) {
        // A preview id of -1 leaves maskRect and maskVertexBuffer untouched.
        maskResId = item.getPreviewResId();
        if (maskResId != -1) {
            Bitmap maskBitmap = BitmapFactory.decodeResource(CameraApp.getApplication().getResources(), item.getPreviewResId());
            setMaskBitmap(maskBitmap);
            float[] rect = item.getFaceRect();
            RectF rectF = new RectF();
            rectF.left = Math.max(rect[0], 0);
            rectF.top = Math.max(rect[1], 0);
            // Clamping reads targetBitmap, which setTargetImage assigns before calling this
            // method.
            rectF.right = Math.min(rect[2], targetBitmap.getWidth() - 1);
            rectF.bottom = Math.min(rect[3], targetBitmap.getHeight() - 1);

            this.maskRect = new Rect((int) rectF.left, (int) rectF.top,
                    (int) rectF.right, (int) rectF.bottom);

            buildMaskVertices(maskRect);
        }
    }

    private void buildMaskVertices(Rect rect) {
        float textureVertices[] = new float[8];
        // Each corner maps from pixels to clip space as (p − half) / half. For a target 1000
        // pixels wide, left 250 gives −0.5, and a top of 0 maps to −1.
        final float halfWidth = targetBitmap.getWidth() * 1f / 2f;
        final float halfHeight = targetBitmap.getHeight() * 1f / 2f;
        // order 3,4,1,2
        textureVertices[0] = (rect.left - halfWidth) / halfWidth;
        textureVertices[1] = (rect.bottom - halfHeight) / halfHeight;
        textureVertices[2] = (rect.right - halfWidth) / halfWidth;
        textureVertices[3] = (rect.bottom - halfHeight) / halfHeight;
        textureVertices[4] = (rect.left - halfWidth) / halfWidth;
        textureVertices[5] = (rect.top - halfHeight) / halfHeight;
        textureVertices[6] = (rect.right - halfWidth) / halfWidth;
        textureVertices[7] = (rect.top - halfHeight) / halfHeight;

        ByteBuffer bb = ByteBuffer.allocateDirect(
                // (# of coordinate values * 4 bytes per float)
                textureVertices.length * 4);
        bb.order(ByteOrder.nativeOrder());

        // The buffer is rewound to 0 so drawing reads from the first vertex.
        maskVertexBuffer = bb.asFloatBuffer();
        maskVertexBuffer.put(textureVertices).position(0);
    }

    private void fillLandmarkBuffers(float[] landmarkPoints) {
        for (int i = 0; i < 81; i++) {
            // x and y are fractions of the source size. The vertex uses 2x − 1 with z 1, so x 540
            // on width 1080 gives 0.5, which becomes 0.
            final float x = landmarkPoints[2 * i] / sourceWidth;
            final float y = landmarkPoints[2 * i + 1] / sourceHeight;
            vertexBuffer.put(2 * x - 1).put(2 * y - 1).put(1);
            textureBuffer.put(x).put(y);
        }
    }

    public void setDirectOutput(boolean directOutput) {
        this.directOutput = directOutput;
    }

    public void setMaskBitmap(final Bitmap maskBitmap) {

        // A recycled bitmap is ignored. The upload is queued because a texture must be created on
        // the GL thread.
        if (maskBitmap != null && maskBitmap.isRecycled()) {
            return;
        }

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The bitmap is checked again because it could be recycled before the task runs. A
                // new upload replaces pendingMaskIndex.
                if (!maskBitmap.isRecycled()) {
                    pendingMaskIndex = OpenGlUtils.loadTexture(maskBitmap, -1, false);
                }
            }
        });
    }

    public void setCallback(WeakReference<FaceSwapActivity.RenderCallback> callbackRef) {
        this.callbackRef = callbackRef;
    }

    /**
     * The seamlessClone_mask library's work, which a JVM can't load: the zeroed single-channel
     * mask (first) becomes 255 wherever the RGBA crop (second) was drawn, its alpha above 0.
     */
    public void countMaskMat(long matAddress1, long matAddress2) {
        Mat mask = new BorrowedMat(matAddress1);
        Mat alpha = new Mat();
        // Channel 3 of RGBA is alpha.
        Core.extractChannel(new BorrowedMat(matAddress2), alpha, 3);
        // Writes into mask, which wraps the caller's mat1. mat1 already has alpha's size and
        // single-channel type, so OpenCV reuses its memory and the caller sees the result.
        Imgproc.threshold(alpha, mask, 0, 255, Imgproc.THRESH_BINARY);
    }

    /** A Mat owned by its caller: it is not freed again when this wrapper is collected. */
    private static class BorrowedMat extends Mat {
        BorrowedMat(long address) {
            super(address);
        }

        @Override
        protected void finalize() {
        }
    }

    static {
        // A failed load is only printed.
        try {
            // Runs when the class initializes, before the constructor creates any Mat that needs
            // OpenCV's native code.
            System.loadLibrary("opencv_java3");
            System.loadLibrary("seamlessClone_mask");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
