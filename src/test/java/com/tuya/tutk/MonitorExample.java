/*
 * Shows the smallest app use of a TutkMoniterView, run as a Robolectric test that prints results
 * instead of asserting them. It puts the view in an activity and attaches a plain Camera on
 * channel 0. It feeds one frame, sends a tap, and then asks for a snapshot whose path and size
 * come from system properties.
 */
package com.tuya.tutk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tuya.tutk.view.TutkMoniterView;
import com.tutk.IOTC.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The README's example: an app's Activity shows channel 0 of a camera in a TutkMoniterView. Run
 * alone, under Robolectric: mvn -B -q test -Dtest=MonitorExample [-Dsnapshot=path] [-Dsize=WxH]
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorExample {
    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so it can take a content
        // view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TutkMoniterView monitor = new TutkMoniterView(activity);
        activity.setContentView(monitor, new ViewGroup.LayoutParams(1000, 600));
        // Robolectric keeps the main looper paused, so this runs the queued layout work and the
        // view gets its 1000x600 size before a camera is attached.
        shadowOf(Looper.getMainLooper()).idle();

        Camera camera = new Camera();
        monitor.attachCamera(camera, 0);
        monitor.SetOnMonitorClickListener(() -> System.out.println("clicked"));
        monitor.setOnPlaySuccessListener(channel -> System.out.println("playing channel " + channel));

        // The camera hands on a frame, then the user taps the picture.
        monitor.receiveFrameData(camera, 0, 1, 4096, true);
        // Both events share this down time and hit the same point 50 ms apart, so the view sees a
        // tap and not a drag.
        long now = SystemClock.uptimeMillis();
        monitor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 300, 0));
        monitor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 500, 300, 0));

        String path = System.getProperty("snapshot", "target/snapshot.jpg");
        // A value with no "x" leaves one element, so size[1] throws, and a part that is not a
        // number makes parseInt throw.
        String[] size = System.getProperty("size", "640x360").split("x");
        // As TutkMoniterViewTest checks, this returns false and creates no file when the width or
        // height is 0.
        if (monitor.hardSnapshot(path, 0, Integer.parseInt(size[0]), Integer.parseInt(size[1]))) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the image header is read, so decodeFile fills outWidth and outHeight without
            // decoding pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            System.out.println("snapshot written to " + path + ": " + options.outWidth + "x" + options.outHeight + ", " + new File(path).length() + " bytes");
        } else {
            System.out.println("snapshot not written");
        }
    }
}
