// Stand-in for the camera SDK (com.tutk.IOTC): the PTZ message type and its six-byte content.
package com.tutk.IOTC;

public class AVIOCTRLDEFs {
    public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 1;

    public static class SMsgAVIoctrlPtzCmd {
        public static byte[] parseContent(byte command, byte speed, byte p2, byte p3, byte p4, byte p5) {
            return new byte[]{command, speed, p2, p3, p4, p5};
        }
    }
}
