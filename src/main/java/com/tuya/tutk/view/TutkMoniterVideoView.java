/*
 * A TextureView that shows a camera channel's video and lets the user pinch-zoom and drag the
 * picture, reporting a plain tap to a MonitorClickListener. attachCamera registers the view as the
 * camera's IOTC listener and hands the camera this view, a surface counter and the channel; each
 * new SurfaceTexture hands them over again. Every touch goes first to the scale detector, then the
 * gesture detector, then the view's own pan and tap logic. Scaling and panning both change one
 * shared Matrix, pull its edges back inside the view, and apply it through setTransform.
 */
package com.tuya.tutk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MonitorClickListener;

import java.lang.reflect.Method;

public class TutkMoniterVideoView extends TextureView implements GestureDetector.OnGestureListener, View.OnTouchListener, IMonitor, IRegisterIOTCListener {
    private final String TAG = "Monitor";

    /*
     * 最大缩放比
     */
    private float maxScale = 4;
    /*
     * 最小缩放比
     */
    private float minScale = 1;
    /**
     * Holds the zoom and pan applied to the video. Scaling is always uniform, so the X scale read
     * by getScale also stands for Y.
     */
    private Matrix matrix = new Matrix();
    /**
     * 用于存放矩阵的9个值
     */
    private float[] matrixValues = new float[9];
    private ScaleGestureDetector scaleDetector;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Pointer count from the previous event; when it changes, the last touch point is reset so the
     * pan does not jump.
     */
    private int lastPointerCount;
    /**
     * Set on every move to record whether the zoomed picture is wider or taller than the view.
     * postTranslate only clamps an axis whose flag is true.
     */
    private boolean canScrollVertical = true;
    private boolean canScrollHorizontal = true;
    /**
     * Counter passed to the camera with this view. It grows on each attach and each new surface
     * texture.
     */
    private int surfaceSequence;
    private Camera camera;

    /**
     * -1 means no camera is attached; attachCamera acts only in that state.
     */
    private int channel = -1;
    private boolean attached = false;

    private GestureDetector gestureDetector;
    private MonitorClickListener clickListener = null;
    private boolean pendingClick = false;
    private PointF downPoint = new PointF();

    public TutkMoniterVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setSurfaceTextureListener(surfaceTextureListener);
        scaleDetector = new ScaleGestureDetector(context, scaleGestureListener);
        setOnTouchListener(this);
        gestureDetector = new GestureDetector(context, this);
    }

    TextureView.SurfaceTextureListener surfaceTextureListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The surface is also handed over here because the camera may have been attached
            // before the texture existed.
            surfaceSequence++;
            if (null != camera)
                camera.setTextureView(TutkMoniterVideoView.this, surfaceSequence, channel);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false leaves releasing the SurfaceTexture to whoever holds it; TextureView
            // will not release it.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    ScaleGestureDetector.SimpleOnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = getScale();
            float scaleFactor = detector.getScaleFactor();
            // Zooms only when the scale can still move in the pinch's direction. The factor is
            // then clamped so the result stays within [minScale, maxScale]. Example: at scale 3.5
            // a factor of 1.5 would give 5.25, so it becomes 4 / 3.5 ≈ 1.143.
            if ((scale < maxScale && scaleFactor > 1.0f) || (scale > minScale && scaleFactor < 1.0f)) {
                if (scaleFactor * scale < minScale) {
                    scaleFactor = minScale / scale;
                }
                if (scaleFactor * scale > maxScale) {
                    scaleFactor = maxScale / scale;
                }
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                // Scaling about the focus point can leave a gap at an edge; translate closes it
                // before the matrix is applied.
                translate();
                setTransform(matrix);
            }
            return true;
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see every event; this method still does its own pan and tap handling and
        // returns true to keep the whole gesture.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        float currentX = 0;
        float currentY = 0;
        int pointerCount = event.getPointerCount();
        // Uses the centroid of all fingers, so a two-finger drag pans smoothly.
        for (int i = 0; i < pointerCount; i++) {
            currentX += event.getX(i);
            currentY += event.getY(i);
        }
        currentX /= pointerCount;
        currentY /= pointerCount;
        if (pointerCount != lastPointerCount) {
            lastTouchX = currentX;
            lastTouchY = currentY;
        }
        lastPointerCount = pointerCount;
        float dx;
        float dy;
        RectF rectF = getMatrixRectF();
        // getActionMasked drops the pointer index bits, so the pointer cases match whichever
        // finger goes down or lifts.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pendingClick = true;

                // While the picture is larger than the view, the parent is asked not to intercept,
                // so a drag pans the video instead of scrolling the parent.
                if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger makes the gesture a pinch, not a click.
                pendingClick = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resets the pointer count and then falls through on purpose to the tap check
                // below.
                lastPointerCount = 0;
            case MotionEvent.ACTION_POINTER_UP:
                // pendingClick is set on every down and cleared by a second finger or a drag, so
                // only a tap calls OnClick.
                if (pendingClick) {
                    pendingClick = false;
                    if (clickListener != null) {
                        clickListener.OnClick();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                dx = currentX - lastTouchX;
                dy = currentY - lastTouchY;
                canScrollVertical = true;
                canScrollHorizontal = true;
                // An axis on which the picture fits inside the view is not panned.
                if (rectF.width() < getWidth()) {
                    dx = 0;
                    canScrollHorizontal = false;
                }
                if (rectF.height() < getHeight()) {
                    dy = 0;
                    canScrollVertical = false;
                }
                float scale = getScale();
                // The drag is multiplied by the scale, capped to 0.5..2, so a zoomed picture moves
                // faster than the finger. Example: at scale 3, a 10 px drag moves it 20 px.
                if (scale > 2F) scale = 2F;
                if (scale < 0.5F) scale = 0.5F;
                matrix.postTranslate(dx * scale, dy * scale);
                postTranslate();
                setTransform(matrix);
                lastTouchX = currentX;
                lastTouchY = currentY;
                // A first pointer that moves more than 20 px from where it went down turns the
                // touch into a drag, so no click fires.
                if (Math.abs(event.getX() - downPoint.x) > 20 || Math.abs(event.getY() - downPoint.y) > 20) {
                    pendingClick = false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Called after scaling. On an axis where the picture covers the view, it pulls back any edge
     * that has left the view's border. On an axis where the picture is smaller, it centres it.
     * Example: width 1000 with the picture spanning 50..850 gives deltaX = 500 − 850 + 400 = 50,
     * so the picture spans 100..900.
     */
    private void translate() {
        RectF rect = getMatrixRectF();
        float deltaX = 0;
        float deltaY = 0;
        int width = getWidth();
        int height = getHeight();
        if (rect.width() >= width) {
            if (rect.left > 0) {
                deltaX = -rect.left;
            }
            if (rect.right < width) {
                deltaX = width - rect.right;
            }
        }
        if (rect.height() >= height) {
            if (rect.top > 0) {
                deltaY = -rect.top;
            }
            if (rect.bottom < height) {
                deltaY = height - rect.bottom;
            }
        }
        if (rect.width() < width) {
            deltaX = width * 0.5f - rect.right + 0.5f * rect.width();
        }
        if (rect.height() < height) {
            deltaY = height * 0.5f - rect.bottom + 0.5f * rect.height();
        }
        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * 根据当前的matrix，返回变换后视图的上下左右坐标
     */
    private RectF getMatrixRectF() {
        // Maps the view's own bounds through the matrix to get where the picture currently lies on
        // screen.
        RectF rectF = new RectF();
        int width = getWidth();
        int height = getHeight();
        rectF.set(0, 0, width, height);
        matrix.mapRect(rectF);
        return rectF;
    }

    public final float getScale() {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * 矩阵平移后，重新赋值
     */
    private void postTranslate() {
        // Used after a pan. Unlike translate, it never centres; it only clamps the axes marked
        // scrollable in onTouch.
        float deltaX = 0;
        float deltaY = 0;
        RectF rectF = getMatrixRectF();
        float viewWidth = getWidth();
        float viewHeight = getHeight();

        if (rectF.top > 0 && canScrollVertical) {
            deltaY = -rectF.top;
        }
        if (rectF.bottom < viewHeight && canScrollVertical) {
            deltaY = viewHeight - rectF.bottom;
        }
        if (rectF.left > 0 && canScrollHorizontal) {
            deltaX = -rectF.left;
        }

        if (rectF.right < viewWidth && canScrollHorizontal) {
            deltaX = viewWidth - rectF.right;
        }

        matrix.postTranslate(deltaX, deltaY);
    }

    @Override
    public void attachCamera(Camera camera, int channel) {

        // A second attach while a channel is set has no effect; deattachCamera must run first.
        if (this.channel == -1) {
            this.camera = camera;
            this.camera.registerIOTCListener(this);
            this.channel = channel;
            attached = true;
            // The counter is pre-incremented, so the camera receives a new value on each attach.
            this.camera.setTextureView(this, ++surfaceSequence, this.channel);
        }

    }

    @Override
    public void deattachCamera() {
        // Restores channel to -1 so attachCamera will accept a camera again. The next attach will
        // pass 2 as the counter.
        surfaceSequence = 1;
        channel = -1;
        if (camera != null) {
            camera.unregisterIOTCListener(this);
        }
    }

    @Override
    public void snapshot(String path) {

    }

    @Override
    public void resetCodec() {
    }

    @Override
    public void enableDither(boolean enable) {
    }

    @Override
    public void setMaxZoom(float value) {

    }

    @Override
    public void cleanFrameQueue() {

    }

    @Override
    public void SetOnMonitorClickListener(MonitorClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void HorizontalScrollTouch(View view, MotionEvent event) {
    }

    @Override
    public void setMediaCodecListener(MediaCodecListener listener) {

    }

    @Override
    public void setMonitorBackgroundColor(int color) {
    }

    @Override
    public void callSurfaceChange() {
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, int avFrameId, int totalSize, boolean isIFrame) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] newFrameBytes, int newFrameCount, int nowFrameCount, byte[] newFrameHead, boolean isIFrame, int frameSize) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
    }

    @Override
    public void retStartChannel(Camera camera, int avChannel, int channel) {
    }

    @Override
    public void retStartListen(Camera camera, int retListen, Boolean sCallerID) {
    }

    @Override
    public void debugSessionInfo(Camera camera, int upstrem) {
    }

    @Override
    public void debugChannelInfo(Camera camera, int upstrem, int avChannel) {

    }

    @Override
    public void debugIOCtrlData(Camera camera, int upstrem, int avIOCtrlMsgType, int avChannel, byte[] data) {
    }

    /**
     * Replaces the detector that onTouch feeds; a null argument keeps the current one.
     */
    public void setOnGestureListener(GestureDetector gestureDetector) {
        if (gestureDetector != null){
            this.gestureDetector = gestureDetector;
        }
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (getScale() != minScale) {
            return false;
        }
        return false;
    }

    @SuppressLint("PrivateApi")
    @Override
    public void setTransform(Matrix transform) {
        // Stores the matrix through the standard call, then invokes TextureView's non-public
        // applyTransformMatrix by reflection. If that lookup or call throws, the exception is
        // printed and only the super call's effect remains.
        super.setTransform(transform);
        try {
            Method m = TextureView.class.getDeclaredMethod("applyTransformMatrix");
            m.setAccessible(true);
            m.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
