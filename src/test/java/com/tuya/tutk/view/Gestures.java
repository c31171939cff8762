/*
 * Builds touch events with a fake clock and feeds them to a view's dispatchTouchEvent, so tests
 * can play taps, drags and two-finger pinches. Every event moves the clock on 10 ms, and a down
 * event resets the gesture's down time. content() and assertNoGap() then check where the view's
 * transform has put the picture.
 */
package com.tuya.tutk.view;

import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.TextureView;

/**
 * Drives a monitor view as fingers on the screen would, 10 ms between events.
 */
final class Gestures {
    private final TextureView view;
    /**
     * Is set on each ACTION_DOWN and sent with every later event of that gesture, because an
     * event's down time must match its first finger.
     */
    private long downTime;
    /**
     * Starts at 0, so a helper's first event is stamped at 10 ms.
     */
    private long time;

    Gestures(TextureView view) {
        this.view = view;
    }

    /**
     * Where the view's content sits on screen under its current transform.
     */
    RectF content() {
        RectF rect = new RectF(0, 0, view.getWidth(), view.getHeight());
        // mapRect maps the view's own bounds through the transform. For example, a 1000x600 view
        // scaled by 4 about its centre gives (-1500, -900, 2500, 1500).
        view.getTransform(null).mapRect(rect);
        return rect;
    }

    /**
     * Fails where the content leaves a gap at an edge of the view.
     */
    void assertNoGap() {
        RectF content = content();
        // Gives room for float rounding in the mapped edges.
        float slack = 0.01f;
        assertTrue(content.toString(), content.left <= slack && content.top <= slack
                && content.right >= view.getWidth() - slack && content.bottom >= view.getHeight() - slack);
    }

    /**
     * Sends one event with a finger at each (x, y) pair.
     */
    void send(int action, float... xy) {
        // Integer division drops a trailing unpaired value.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Each pointer's id equals its index, so in a pinch the second finger is id 1.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        time += 10;
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = time;
        }
        // The arguments after coords are meta state 0, button state 0, x and y precision 1, device
        // 0 and edge flags 0. Then come the touchscreen source and flags 0.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        // Hands the event back to the pool after dispatch, so a view under test must not keep it.
        event.recycle();
    }

    void tap(float x, float y) {
        send(MotionEvent.ACTION_DOWN, x, y);
        send(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * One finger goes down at (x0, y0), moves to (x1, y1) in ten steps and lifts: a fling where
     * that is far.
     */
    void drag(float x0, float y0, float x1, float y1) {
        send(MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            // Each of the ten steps covers a tenth of the way. The 400 px drag (700, 300) to (300,
            // 300) moves 40 px per 10 ms, about 4000 px/s, while a 50 px drag moves 5 px per step.
            send(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        send(MotionEvent.ACTION_UP, x1, y1);
    }

    /**
     * Two fingers level with each other either side of (x, y) go from span0 to span1 apart in ten
     * steps.
     */
    void pinch(float x, float y, float span0, float span1) {
        // ACTION_POINTER_INDEX_SHIFT is 8, so this is 0x100 and marks pointer index 1 as the
        // finger that goes down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        send(MotionEvent.ACTION_DOWN, x - span0 / 2, y);
        send(MotionEvent.ACTION_POINTER_DOWN | second, x - span0 / 2, y, x + span0 / 2, y);
        for (int i = 1; i <= 10; i++) {
            float span = span0 + (span1 - span0) * i / 10;
            send(MotionEvent.ACTION_MOVE, x - span / 2, y, x + span / 2, y);
        }
        send(MotionEvent.ACTION_POINTER_UP | second, x - span1 / 2, y, x + span1 / 2, y);
        // By now the second finger is up, so the final event lists only the first finger.
        send(MotionEvent.ACTION_UP, x - span1 / 2, y);
    }
}
