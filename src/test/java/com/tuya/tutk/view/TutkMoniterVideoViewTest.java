/*
 * Checks TutkMoniterVideoView against a mocked Camera and scripted fingers. It covers attaching
 * and detaching a camera, the texture-surface handoff, and pinch zoom clamped between 1 and 4. It
 * also checks panning clamped at the edges, taps against drags, and replacing the gesture
 * detector. Each test gets a fresh view laid out at 1000x600 in a Robolectric activity.
 */
package com.tuya.tutk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.MonitorClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutkMoniterVideoViewTest {
    private final Camera camera = mock(Camera.class);
    private final MonitorClickListener clicks = mock(MonitorClickListener.class);
    private TutkMoniterVideoView view;
    private Gestures fingers;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Passes a null AttributeSet, as when the view is built in code instead of from XML.
        view = new TutkMoniterVideoView(activity, null);
        activity.setContentView(view, new ViewGroup.LayoutParams(1000, 600));
        shadowOf(Looper.getMainLooper()).idle();
        view.SetOnMonitorClickListener(clicks);
        fingers = new Gestures(view);
    }

    @Test
    public void attachRegistersOnceUntilDeattached() {
        view.attachCamera(camera, 3);
        verify(camera).registerIOTCListener(view);
        // The test expects surface number 1 at attach and 2 once the texture surface is available.
        verify(camera).setTextureView(view, 1, 3);
        Camera other = mock(Camera.class);
        view.attachCamera(other, 4);
        // A second attach while a camera is held is ignored; nothing at all is called on the new
        // camera.
        verifyNoInteractions(other);
        // Calls the view's texture listener by hand with a null texture, as the platform would
        // once the surface is ready.
        view.surfaceTextureListener.onSurfaceTextureAvailable(null, 1000, 600);
        verify(camera).setTextureView(view, 2, 3);

        view.deattachCamera();
        verify(camera).unregisterIOTCListener(view);
        view.attachCamera(other, 4);
        verify(other).registerIOTCListener(view);
        // The surface is already available, so the new camera gets number 2 straight away.
        verify(other).setTextureView(view, 2, 4);
    }

    @Test
    public void pinchZoomPanAndClick() {
        // Neither a pinch, though the first finger stays within 20 px, nor a drag is a click.
        fingers.pinch(500, 300, 200, 220);
        // The spread goes from 200 to 1500 px, a factor of 7.5, but the scale stops at 4.
        fingers.pinch(500, 300, 200, 1500);
        assertEquals(4f, view.getScale(), 0.001f);
        float left = fingers.content().left;
        fingers.drag(500, 300, 550, 300);
        // At this zoom, 50 px of finger movement shifts the content by 100 px.
        assertEquals(left + 100, fingers.content().left, 0.01f);
        verify(clicks, never()).OnClick();
        fingers.tap(500, 300);
        verify(clicks).OnClick();
        // The drag would carry the content well past the top-left corner, so panning stops with
        // both edges at 0.
        fingers.drag(0, 0, 900, 550);
        assertEquals(0, fingers.content().left, 0.01f);
        assertEquals(0, fingers.content().top, 0.01f);

        // 4 × 240 / 800 gives about 1.2. The pinch is centred off to the right, so the check below
        // makes sure that shrinking does not open a gap.
        fingers.pinch(800, 300, 800, 240);
        assertTrue(view.getScale() > 1);
        fingers.assertNoGap();

        // 1000 down to 200 would give a scale below 1, so it stops at 1.
        fingers.pinch(500, 300, 1000, 200);
        assertEquals(1f, view.getScale(), 0.001f);
        fingers.assertNoGap();
    }

    @Test
    public void gestureDetectorIsReplacedAndNullKeepsIt() {
        GestureDetector.OnGestureListener listener = mock(GestureDetector.OnGestureListener.class);
        view.setOnGestureListener(new GestureDetector(view.getContext(), listener));
        // Here null keeps the detector set before, so the tap still reaches its onDown.
        view.setOnGestureListener(null);
        fingers.tap(500, 300);
        verify(listener).onDown(any(MotionEvent.class));
    }
}
