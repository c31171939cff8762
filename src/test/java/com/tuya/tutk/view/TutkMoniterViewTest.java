/*
 * Checks TutkMoniterView against a mocked Camera and scripted fingers. Beyond attach and detach it
 * covers hard-snapshot registration, pinch zoom from 1 to 4 with no gaps, and panning when zoomed.
 * It also checks PTZ commands sent on a fling at scale 1, the stop sent after a delay, and the PTZ
 * switch. Snapshots are read back as JPEG files, and the play-success callback fires per frame.
 * The view is 1000x600, and delays are driven by advancing Robolectric's paused main looper.
 */
package com.tuya.tutk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.AdditionalMatchers.aryEq;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.OnPlaySuccessListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

@RunWith(RobolectricTestRunner.class)
public class TutkMoniterViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Camera camera = mock(Camera.class);
    private final MonitorClickListener clicks = mock(MonitorClickListener.class);
    private TutkMoniterView view;
    private Gestures fingers;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new TutkMoniterView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(1000, 600));
        shadowOf(Looper.getMainLooper()).idle();
        view.SetOnMonitorClickListener(clicks);
        fingers = new Gestures(view);
    }

    /**
     * Builds the expected PTZ message: the command byte, 8, then four zero bytes. aryEq compares
     * the contents of what the view sends with this.
     */
    private byte[] ptz(int command) {
        return AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) command, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
    }

    @Test
    public void attachRegistersOnceUntilDeattached() {
        view.attachCamera(camera, 3);
        verify(camera).registerIOTCListener(view);
        // Registration passes the view and channel, but unregistering below is by channel alone.
        verify(camera).registerHardSnapshot(view, 3);
        verify(camera).setTextureView(view, 1, 3);
        Camera other = mock(Camera.class);
        view.attachCamera(other, 4);
        verifyNoInteractions(other);
        // This view names its texture listener surfaceListener, while TutkMoniterVideoView names
        // it surfaceTextureListener.
        view.surfaceListener.onSurfaceTextureAvailable(null, 1000, 600);
        verify(camera).setTextureView(view, 2, 3);

        view.deattachCamera();
        verify(camera).unregisterIOTCListener(view);
        verify(camera).unregisterHardSnapshot(3);
        view.attachCamera(other, 4);
        verify(other).registerIOTCListener(view);
        verify(other).registerHardSnapshot(view, 4);
        verify(other).setTextureView(view, 2, 4);
    }

    @Test
    public void pinchZoomStaysBetweenOneAndFourWithNoGap() {
        fingers.pinch(500, 300, 200, 1500);
        assertEquals(4f, view.getScale(), 0.001f);
        // With PTZ off the view doesn't pan, so the pinch alone must close the gap it opens.
        view.setPTZ(false);
        fingers.pinch(800, 300, 800, 240);
        // 4 × 240 / 800 gives 1.2, inside the range asserted here.
        assertTrue(view.getScale() > 1 && view.getScale() < 2);
        fingers.assertNoGap();
        fingers.pinch(500, 300, 1000, 200);
        assertEquals(1f, view.getScale(), 0.001f);
        fingers.assertNoGap();
    }

    @Test
    public void dragWhileZoomedPansUpToTheEdges() {
        fingers.pinch(500, 300, 200, 1500);
        float left = fingers.content().left;
        fingers.drag(500, 300, 550, 300);
        // A 50 px drag at scale 4 moves the content 100 px, as in the video view's test.
        assertEquals(left + 100, fingers.content().left, 0.01f);
        fingers.drag(0, 0, 900, 550);
        assertEquals(0, fingers.content().left, 0.01f);
        assertEquals(0, fingers.content().top, 0.01f);
    }

    @Test
    public void tapClicksOnceAndDragDoesNot() {
        fingers.tap(500, 300);
        verify(clicks).OnClick();
        // 21 px of travel is enough to count as a drag, so the click count stays at one.
        fingers.drag(500, 300, 521, 300);
        verify(clicks).OnClick();
    }

    @Test
    public void flingAtOneXMovesThePtzThenStopsIt() {
        view.attachCamera(camera, 2);
        // Left, right, up and down flings of 400 px at 4000 px/s, each paired with the command at
        // the same index below.
        float[][] flings = {{700, 300, 300, 300}, {300, 300, 700, 300}, {500, 500, 500, 100}, {500, 100, 500, 500}};
        int[] commands = {6, 3, 2, 1};
        for (int i = 0; i < flings.length; i++) {
            fingers.drag(flings[i][0], flings[i][1], flings[i][2], flings[i][3]);
            verify(camera).sendIOCtrl(eq(2), eq(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND), aryEq(ptz(commands[i])));
            // The stop, command 0, must not come within 1400 ms of the fling. times(i) counts the
            // stops from earlier rounds: in round 0 there is none yet.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
            verify(camera, times(i)).sendIOCtrl(anyInt(), anyInt(), aryEq(ptz(0)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // By 1500 ms the stop has come, so round i has seen i + 1 stops in all.
            verify(camera, times(i + 1)).sendIOCtrl(eq(2), eq(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND), aryEq(ptz(0)));
        }
    }

    @Test
    public void flingWhileZoomedSendsNoPtz() {
        view.attachCamera(camera, 2);
        // A spread from 200 to 400 px leaves the scale at 2, so the fling below should not reach
        // the camera.
        fingers.pinch(500, 300, 200, 400);
        fingers.drag(700, 300, 300, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        verify(camera, never()).sendIOCtrl(anyInt(), anyInt(), any());
    }

    @Test
    public void ptzOffStopsPanAndClick() {
        fingers.pinch(500, 300, 200, 400);
        RectF zoomed = fingers.content();
        view.setPTZ(false);
        fingers.drag(500, 300, 550, 300);
        fingers.tap(500, 300);
        // RectF equality compares all four edges, so the content must not move at all.
        assertEquals(zoomed, fingers.content());
        verify(clicks, never()).OnClick();
    }

    @Test
    public void hardSnapshotWritesJpegOfTheSizeAsked() throws Exception {
        File file = folder.newFile("snap.jpg");
        // The file starts with 3 bytes of old content. A readable JPEG header afterwards shows it
        // was replaced and not kept in front.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        assertTrue(view.hardSnapshot(file.getPath(), 1, 64, 48));
        // The JDK's ImageIO reads the file, so the size is checked outside Robolectric's Android
        // bitmap classes.
        ImageReader jpeg = ImageIO.getImageReadersByFormatName("jpeg").next();
        jpeg.setInput(ImageIO.createImageInputStream(file));
        assertEquals(64, jpeg.getWidth(0));
        assertEquals(48, jpeg.getHeight(0));

        File none = new File(folder.getRoot(), "none.jpg");
        assertFalse(view.hardSnapshot(none.getPath(), 0, 0, 48));
        assertFalse(view.hardSnapshot(none.getPath(), 0, 64, 0));
        // A zero width or height gives false and leaves no file behind.
        assertFalse(none.exists());
    }

    @Test
    public void everyFrameCallsPlaySuccess() {
        OnPlaySuccessListener played = mock(OnPlaySuccessListener.class);
        view.setOnPlaySuccessListener(played);
        view.receiveFrameData(camera, 5, 1, 100, true);
        view.receiveFrameData(camera, 5, 2, 100, false);
        // Both key and non-key frames (isIFrame true and false) count, each reporting the channel
        // it came on.
        verify(played, times(2)).onSuccess(5);
    }

    @Test
    public void gestureDetectorIsReplacedAndNullStopsZoomAndPtz() {
        GestureDetector.OnGestureListener listener = mock(GestureDetector.OnGestureListener.class);
        view.setOnGestureListener(new GestureDetector(view.getContext(), listener));
        fingers.tap(500, 300);
        verify(listener).onDown(any(MotionEvent.class));

        view.attachCamera(camera, 2);
        // Unlike TutkMoniterVideoView, null here stops the view's own handling: the pinch leaves
        // the scale at 1 and the fling sends nothing.
        view.setOnGestureListener(null);
        fingers.pinch(500, 300, 200, 1000);
        fingers.drag(700, 300, 300, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1f, view.getScale(), 0.001f);
        verify(camera, never()).sendIOCtrl(anyInt(), anyInt(), any());
    }
}
