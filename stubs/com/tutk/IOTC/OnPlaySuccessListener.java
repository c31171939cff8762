// Stand-in for the camera SDK (com.tutk.IOTC): told of each frame that a channel plays.
package com.tutk.IOTC;

public interface OnPlaySuccessListener {
    void onSuccess(int channel);
}
