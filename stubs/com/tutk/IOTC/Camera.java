// Stand-in for the camera SDK (com.tutk.IOTC), which no registry serves: the link to a camera
// device is not rebuilt here. Each call only logs what it was handed.
package com.tutk.IOTC;

import android.util.Log;
import android.view.TextureView;

public class Camera {
    private static final String TAG = "Camera";

    public void registerIOTCListener(IRegisterIOTCListener listener) {
        Log.i(TAG, "registerIOTCListener " + listener);
    }

    public void unregisterIOTCListener(IRegisterIOTCListener listener) {
        Log.i(TAG, "unregisterIOTCListener " + listener);
    }

    public void registerHardSnapshot(IHardSnapshot snapshot, int avChannel) {
        Log.i(TAG, "registerHardSnapshot " + snapshot + " channel " + avChannel);
    }

    public void unregisterHardSnapshot(int avChannel) {
        Log.i(TAG, "unregisterHardSnapshot channel " + avChannel);
    }

    public void setTextureView(TextureView view, int surfaceNumber, int avChannel) {
        Log.i(TAG, "setTextureView " + view + " surface " + surfaceNumber + " channel " + avChannel);
    }

    public void sendIOCtrl(int avChannel, int type, byte[] data) {
        Log.i(TAG, "sendIOCtrl channel " + avChannel + " type " + type + " data " + java.util.Arrays.toString(data));
    }
}
