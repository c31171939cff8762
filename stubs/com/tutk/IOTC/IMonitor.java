// Stand-in for the camera SDK (com.tutk.IOTC): a view that shows a camera channel.
package com.tutk.IOTC;

import android.view.MotionEvent;
import android.view.View;

public interface IMonitor {
    void attachCamera(Camera camera, int channel);

    void deattachCamera();

    void snapshot(String path);

    void resetCodec();

    void enableDither(boolean enable);

    void setMaxZoom(float value);

    void cleanFrameQueue();

    void SetOnMonitorClickListener(MonitorClickListener listener);

    void HorizontalScrollTouch(View view, MotionEvent event);

    void setMediaCodecListener(MediaCodecListener listener);

    void setMonitorBackgroundColor(int color);

    void callSurfaceChange();
}
