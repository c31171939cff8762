// Stand-in for the camera SDK (com.tutk.IOTC): the monitor views take it and call nothing on it.
package com.tutk.IOTC;

public interface MediaCodecListener {
}
