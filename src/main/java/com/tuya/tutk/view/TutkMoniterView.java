/*
 * A TextureView shows a camera channel's video, which the Camera draws once attachCamera or a new
 * surface passes this view to setTextureView. One Matrix holds the zoom and pan state. Pinch
 * gestures scale it between 1x and 4x, finger drags translate it, and every change goes through
 * setTransform. A touch that stays within 20 px and never gets a second finger is reported as a
 * click. A one-finger fling at exactly 1x becomes a PTZ command sent to the attached channel. Each
 * received frame is reported to the play-success listener, and hard snapshots are saved as JPEG
 * files.
 */
package com.tuya.tutk.view;

import android.view.ScaleGestureDetector;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;

public class TutkMoniterView extends android.view.TextureView implements android.view.GestureDetector.OnGestureListener, android.view.View.OnTouchListener, com.tutk.IOTC.IHardSnapshot, com.tutk.IOTC.IMonitor, com.tutk.IOTC.IRegisterIOTCListener {
    private final String TAG = "Monitor";
    private final float maxScale = 4.0f;
    private final float minScale = 1.0f;
    private boolean canScrollHorizontal = true;
    private boolean canScrollVertical = true;
    /**
     * -1 means no camera is attached. attachCamera only works while it is -1, and fling commands
     * are only sent while it is 0 or more.
     */
    private int channelIndex = -1;
    /**
     * Counter passed to Camera.setTextureView. It goes up each time a surface becomes available
     * and on each attach, and deattachCamera sets it back to 1.
     */
    private int surfaceCount;
    private com.tutk.IOTC.Camera camera;
    private android.view.GestureDetector gestureDetector;
    private boolean gestureEnabled = true;
    private float lastTouchX;
    private float lastTouchY;
    private int lastPointerCount;
    /**
     * Every scale and pan is post-applied to this one matrix, so all values are in view pixels.
     * getMatrixRectF and getScale read the current state from it.
     */
    private final android.graphics.Matrix matrix = new android.graphics.Matrix();
    private com.tutk.IOTC.MonitorClickListener clickListener = null;
    private com.tutk.IOTC.OnPlaySuccessListener playSuccessListener = null;
    private android.view.ScaleGestureDetector scaleDetector;
    /**
     * True from ACTION_DOWN until a second finger lands or the first pointer moves more than 20
     * px. The up handler fires a click only if it is still true.
     */
    private boolean clickPending = false;
    public boolean mEnableDither = false;
    private boolean ptzEnabled = true;
    private android.graphics.PointF downPoint = new android.graphics.PointF();
    /**
     * Set by onScale and cleared on each ACTION_DOWN. onFling reads it so that lifting the fingers
     * after a pinch back to 1x is not taken as a swipe.
     */
    private boolean scaling;

    public TutkMoniterView(android.content.Context context) {
        this(context, null);
    }

    public TutkMoniterView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(surfaceListener);
        scaleDetector = new android.view.ScaleGestureDetector(context, onScaleGestureListener);
        setOnTouchListener(this);
        gestureDetector = new android.view.GestureDetector(context,this);
    }

    android.view.TextureView.SurfaceTextureListener surfaceListener = new android.view.TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(android.graphics.SurfaceTexture surface, int width, int height) {
            // The count goes up before the view is handed over, so a recreated surface reaches the
            // camera with a new number and the current channel.
            surfaceCount++;
            if (null != camera) {
                camera.setTextureView(TutkMoniterView.this, surfaceCount, channelIndex);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(android.graphics.SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(android.graphics.SurfaceTexture surface) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(android.graphics.SurfaceTexture surface) {

        }
    };

    @Override
    public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
        // Both detectors see the event before the PTZ check, so pinch zoom and flings keep working
        // when setPTZ(false) turns off panning and clicks.
        if (gestureEnabled) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
        }
        if (!ptzEnabled) {
            return false;
        }
        // 思路
        // 1. 获取多个手指的中间点
        // 2. 获取中间点的偏移量
        // 3. 在ACTION_MOVE 中进行平移
        final int pointerCount = event.getPointerCount();
        // Panning follows the average position of all fingers. For example, fingers at (100,200)
        // and (300,400) give the point (200,300).
        float x = 0, y = 0;
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointerCount;
        y /= pointerCount;
        // When the finger count changes, the average point jumps. Resetting the anchor stops that
        // jump from becoming a pan. For example, a second finger landing at x=300 beside one at
        // x=100 would otherwise pan by 100 px.
        if (pointerCount != lastPointerCount) {
            lastTouchX = x;
            lastTouchY = y;
        }
        lastPointerCount = pointerCount;
        final android.graphics.RectF rect = getMatrixRectF();
        switch (event.getActionMasked()) {
            case android.view.MotionEvent.ACTION_DOWN:
                scaling = false;
                clickPending = true;
                // Once the image is larger than the view, the parent may not steal the drag, so a
                // scrolling container cannot take over the pan.
                if (rect.width() > getWidth() || rect.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downPoint.set(event.getX(), event.getY());
                break;
            case android.view.MotionEvent.ACTION_POINTER_DOWN:
                // A second finger makes the gesture a pinch, not a click.
                clickPending = false;
                break;
            case android.view.MotionEvent.ACTION_UP:
            case android.view.MotionEvent.ACTION_CANCEL:
                // Zero makes the next ACTION_DOWN differ from the new count of 1, which resets the
                // anchor for the next gesture.
                lastPointerCount = 0;
                // fall through
            case android.view.MotionEvent.ACTION_POINTER_UP:
                // An ACTION_POINTER_DOWN always clears the flag, so in practice the click comes on
                // the final up of a one-finger touch that stayed within 20 px.
                if (clickPending) {
                    clickPending = false;
                    if (clickListener != null) {
                        clickListener.OnClick();
                    }
                }
                break;
            case android.view.MotionEvent.ACTION_MOVE:
                if (rect.width() > getWidth() || rect.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                float dx = x - lastTouchX;
                float dy = y - lastTouchY;

                canScrollVertical = true;
                canScrollHorizontal = true;
                // On an axis where the image does not fill the view, the pan stops and
                // constrainEdges skips that axis.
                if (rect.width() < getWidth()) {
                    dx = 0;
                    canScrollHorizontal = false;
                }
                if (rect.height() < getHeight()) {
                    dy = 0;
                    canScrollVertical = false;
                }
                // The finger movement is multiplied by the zoom, limited to the range 0.5 to 2. At
                // 3x zoom, a 10 px drag moves the image 20 px.
                float scale = getScale();
                if (scale > 2.0) {
                    scale = 2.0f;
                }
                if (scale < 0.5) {
                    scale = 0.5f;
                }
                matrix.postTranslate(dx * scale, dy * scale);
                constrainEdges();
                setTransform(matrix);
                lastTouchX = x;
                lastTouchY = y;
                // This uses the first pointer only. More than 20 px on either axis from the down
                // point cancels the pending click.
                int offsetX = (int) event.getX() - (int) downPoint.x;
                int offsetY = (int) event.getY() - (int) downPoint.y;
                if (Math.abs(offsetX) > 20 || Math.abs(offsetY) > 20) {
                    clickPending = false;
                }
        }
        return true;
    }

    // 向中心点对齐
    private void constrainCenter() {
        // After a pinch, the image is moved back into place. On an axis where it covers the view,
        // an edge that has come inside the view is pulled back out. On a smaller axis, the image
        // is centred. For example, with a view 1000 px wide, a rect from 100 to 2100 gets dx =
        // -100.
        float dx = 0, dy = 0;

        final android.graphics.RectF rect = getMatrixRectF();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (rect.width() >= viewWidth) {
            if (rect.left > 0) {
                dx = -rect.left;
            }
            if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
        }
        if (rect.height() >= viewHeight) {
            if (rect.top > 0) {
                dy = -rect.top;
            }
            if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
        }
        if (rect.width() < viewWidth) {
            // This equals the view centre minus the rect centre. For example, a view 1000 px wide
            // and a rect from 300 to 1100 give 500 - 1100 + 400 = -200, so the rect ends up at
            // 100..900.
            dx = viewWidth * 0.5f - rect.right + 0.5f * rect.width();
        }
        if (rect.height() < viewHeight) {
            dy = viewHeight * 0.5f - rect.bottom + 0.5f * rect.height();
        }

        matrix.postTranslate(dx, dy);
    }

    /**
     * The view's own bounds are mapped through the matrix, so the rect is the displayed image
     * area. Each call returns a new RectF.
     */
    private android.graphics.RectF getMatrixRectF() {
        final android.graphics.RectF rectF = new android.graphics.RectF();
        final int width = getWidth();
        final int height = getHeight();
        rectF.set(0, 0, width, height);
        matrix.mapRect(rectF);
        return rectF;
    }

    private final float[] matrixValues = new float[9];

    /**
     * Only MSCALE_X is read. Every postScale here uses the same factor on both axes, so it also
     * stands for the vertical zoom.
     */
    public final float getScale() {
        matrix.getValues(matrixValues);
        return matrixValues[android.graphics.Matrix.MSCALE_X];
    }

    private ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener = new android.view.ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaling = true;
            float scale = getScale();
            float scaleFactor = detector.getScaleFactor();
            // The pinch only acts when it zooms in below 4x or out above 1x. The factor is then
            // clamped so the result stays in range. For example, at 3.5x a factor of 1.5 would
            // give 5.25, so it becomes 4/3.5, about 1.143.
            if ((scale < maxScale && scaleFactor > 1.0f) || (scale > minScale && scaleFactor < 1.0f)) {
                if (scaleFactor * scale < minScale) {
                    scaleFactor = minScale / scale;
                }
                if (scaleFactor * scale > maxScale) {
                    scaleFactor = maxScale / scale;
                }
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                // Scaling around the focus point can move the image off the view edges, so it is
                // re-aligned before the matrix is shown.
                constrainCenter();
                setTransform(matrix);
            }
            return true;
        }
    };

    /**
     * After a pan, the image is moved so that it covers the view with zero margins: its left and
     * top stay at or below 0, and its right and bottom at or beyond the view size. The vertical
     * check runs first, then the horizontal check. Axes that cannot scroll are left alone. For
     * example, right=950 in a view 1000 px wide gives dx = 50.
     */
    private void constrainEdges() {
        float dx = 0, dy = 0;
        float leftMargin = 0, rightMargin = 0, topMargin = 0, bottomMargin = 0;
        final android.graphics.RectF rect = getMatrixRectF();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (rect.top > topMargin && canScrollVertical) {
            dy = -rect.top + topMargin;
        }
        if (rect.bottom < viewHeight - bottomMargin && canScrollVertical) {
            dy = viewHeight - rect.bottom - bottomMargin;
        }

        if (rect.left > leftMargin && canScrollHorizontal) {
            dx = -rect.left + leftMargin;
        }
        if (rect.right < viewWidth - rightMargin && canScrollHorizontal) {
            dx = viewWidth - rect.right - rightMargin;
        }
        matrix.postTranslate(dx, dy);
    }

    @Override
    public void attachCamera(com.tutk.IOTC.Camera camera, int avIndex) {
        // A second attach without deattachCamera first is ignored. The snapshot hook and the
        // texture view are registered for the given avIndex.
        if (channelIndex == -1) {
            this.camera = camera;
            this.camera.registerIOTCListener(this);
            this.camera.registerHardSnapshot(this, avIndex);
            channelIndex = avIndex;
            this.camera.setTextureView(this, ++surfaceCount, avIndex);
        }
    }

    @Override
    public void deattachCamera() {
        if (camera != null) {
            this.camera.unregisterIOTCListener(this);
            this.camera.unregisterHardSnapshot(this.channelIndex);
        }
        // Clearing channelIndex lets a later attachCamera work again. The camera field stays set,
        // but flings and the delayed command check channelIndex and send nothing.
        this.surfaceCount = 1;
        this.channelIndex = -1;
    }

    @Override
    public void snapshot(String dirpath) {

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

    public void SetOnMonitorClickListener(com.tutk.IOTC.MonitorClickListener listener) {
        clickListener = listener;
    }

    public void setOnPlaySuccessListener(com.tutk.IOTC.OnPlaySuccessListener listener) {
        playSuccessListener = listener;
    }

    public void setPTZ(boolean enable) {
        ptzEnabled = enable;
    }

    public void HorizontalScrollTouch(android.view.View view, android.view.MotionEvent event) {

    }

    @Override
    public void setMediaCodecListener(com.tutk.IOTC.MediaCodecListener listener) {

    }

    @Override
    public void setMonitorBackgroundColor(int color) {

    }

    @Override
    public void callSurfaceChange() {

    }

    @Override
    public void receiveFrameData(com.tutk.IOTC.Camera camera, int avChannel, int avFrameId, int totalSize, boolean isIFrame) {
        // This fires on every received frame, not only the first, with the frame's channel.
        if (playSuccessListener != null) {
            playSuccessListener.onSuccess(avChannel);
        }
    }

    @Override
    public void receiveFrameDataForMediaCodec(com.tutk.IOTC.Camera camera, int avChannel, byte[] newFrameBytes, int newFrameCount, int nowFrameCount, byte[] newFrameHead, boolean isIFrame, int frameSize) {

    }

    @Override
    public void receiveFrameInfo(com.tutk.IOTC.Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveSessionInfo(com.tutk.IOTC.Camera camera, int resultCode) {

    }

    @Override
    public void receiveChannelInfo(com.tutk.IOTC.Camera camera, int avChannel, int resultCode) {

    }

    @Override
    public void receiveIOCtrlData(com.tutk.IOTC.Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {

    }

    @Override
    public void retStartChannel(Camera camera, int avChannel, int channel) {

    }

    @Override
    public void retStartListen(Camera camera, int retListen, Boolean sCallerID) {

    }

    @Override
    public void debugSessionInfo(com.tutk.IOTC.Camera camera, int upstrem) {

    }

    @Override
    public void debugChannelInfo(com.tutk.IOTC.Camera camera, int upstrem, int avChannel) {

    }

    @Override
    public void debugIOCtrlData(com.tutk.IOTC.Camera camera, int upstrem, int avIOCtrlMsgType, int avChannel, byte[] data) {

    }

    /**
     * Passing null turns off both the scale detector and the gesture detector, so pinch zoom and
     * flings stop. A detector that is passed in replaces the one built in the constructor.
     */
    public void setOnGestureListener(android.view.GestureDetector gestureDetector) {
        if (gestureDetector != null) {
            this.gestureDetector = gestureDetector;
            this.gestureEnabled = true;
        } else {
            this.gestureEnabled = false;
        }
    }

    @Override
    public boolean onDown(android.view.MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(android.view.MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(android.view.MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(android.view.MotionEvent e1, android.view.MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(android.view.MotionEvent e) {

    }

    @Override
    public boolean onFling(android.view.MotionEvent e1, android.view.MotionEvent e2, float velocityX, float velocityY) {
        // Flings only steer the camera at exactly 1x. At any other zoom, a drag pans the image
        // instead.
        if(getScale()!= minScale ){
            return false;
        }
        if (scaling && getScale() == minScale) {
            scaling = false;
            return false;
        }
        // The swipe must cover more than 100 px. Horizontal is checked first, so a diagonal swipe
        // of 150 px on both axes counts as horizontal. Each direction sends a different first byte
        // in the PTZ payload.
        float limit = 100;
        if (e1.getX() - e2.getX() > limit && Math.abs(velocityX) > 0) {
            if (camera != null && channelIndex >= 0) {
                camera.sendIOCtrl(channelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 6, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
            }
        } else if (e2.getX() - e1.getX() > limit && Math.abs(velocityX) > 0) {
            if (camera != null && channelIndex >= 0) {
                camera.sendIOCtrl(channelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 3, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
            }
        } else if (e1.getY() - e2.getY() > limit && Math.abs(velocityY) > 0) {
            if (camera != null && channelIndex >= 0) {
                camera.sendIOCtrl(channelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 2, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
            }
        } else if (e2.getY() - e1.getY() > limit && Math.abs(velocityY) > 0) {
            if (camera != null && channelIndex >= 0) {
                camera.sendIOCtrl(channelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 1, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
            }
        }
        // stop the PTZ movement after a delay
        new android.os.Handler().postDelayed(new Runnable() {
            public void run() {
                // This runnable is posted whenever the zoom guards above pass, even if no
                // direction matched. 1500 ms later it sends the same command type with a first
                // byte of 0.
                if (camera != null && channelIndex >= 0) {
                    camera.sendIOCtrl(channelIndex, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 0, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
                }
            }
        }, 1500);
        return false;
    }

    @Override
    public boolean hardSnapshot(String filepath, long maxSize, int width, int height) {
        // The camera calls this through the IHardSnapshot registration made in attachCamera.
        return this.saveSnapshot(filepath, maxSize, width, height);
    }

    private boolean saveSnapshot(String filepath, long maxSize, int width, int height) {
        if (width > 0 && height > 0) {
            // Width or height at zero or below gives false without touching the file.
            // TextureView.getBitmap(Bitmap) copies the current frame into this RGB_565 bitmap and
            // returns it.
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.RGB_565);

            bitmap = getBitmap(bitmap);

            int tmpW = bitmap.getWidth();
            int tmpH = bitmap.getHeight();
            // The copy is scaled to the requested width and height before encoding.
            float scalex = (float) width / tmpW;
            float scaley = (float) height / tmpH;
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.postScale(scalex, scaley);
            android.graphics.Bitmap result = android.graphics.Bitmap.createBitmap(bitmap, 0, 0, tmpW, tmpH, matrix, true);

            java.io.File file = new java.io.File(filepath);
            // Any existing file is deleted and written again, not appended to.
            if (file.exists())
                file.delete();
            java.io.FileOutputStream out;
            try {
                out = new java.io.FileOutputStream(file);
                // The estimate is quality/100 times the raw byte count. For example, 1920x1080
                // RGB_565 is 4,147,200 bytes. With the default 1,200,000, quality 30 gives
                // 1,244,160, which is still too big, so 25 is used. The loop never goes below 10.
                float quality = 100;
                if (maxSize <= 0)
                    maxSize = 1200000;
                // lower the JPEG quality in steps of 5 until the estimate fits maxSize
                while ((quality / 100 * result.getByteCount()) > maxSize && quality != 10) {
                    quality = quality - 5;
                }
                result.compress(android.graphics.Bitmap.CompressFormat.JPEG, (int) quality, out);
                out.flush();
                out.close();
                return true;
            } catch (java.io.IOException e) {
                return false;
            } finally {
                if (null != result && !result.isRecycled()) {
                    result.recycle();
                    result = null;
                }
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Sets the transform and applies it at once through the hidden applyTransformMatrix method.
     */
    @android.annotation.SuppressLint("PrivateApi")
    @Override
    public void setTransform(android.graphics.Matrix transform) {
        super.setTransform(transform);
        try {
            // If the hidden method cannot be found or called, the failure is only printed, and the
            // matrix stored by super.setTransform stays in place.
            java.lang.reflect.Method applyTransformMatrix = android.view.TextureView.class.getDeclaredMethod("applyTransformMatrix");
            applyTransformMatrix.setAccessible(true);
            applyTransformMatrix.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
