// Stand-in for the camera SDK (com.tutk.IOTC): told of a tap on a monitor view.
package com.tutk.IOTC;

public interface MonitorClickListener {
    void OnClick();
}
