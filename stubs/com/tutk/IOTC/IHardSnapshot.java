// Stand-in for the camera SDK (com.tutk.IOTC): a view that the camera asks for a snapshot.
package com.tutk.IOTC;

public interface IHardSnapshot {
    boolean hardSnapshot(String filepath, long maxSize, int width, int height);
}
