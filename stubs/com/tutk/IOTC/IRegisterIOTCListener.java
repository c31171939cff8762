// Stand-in for the camera SDK (com.tutk.IOTC): what a camera tells its registered listeners.
package com.tutk.IOTC;

public interface IRegisterIOTCListener {
    void receiveFrameData(Camera camera, int avChannel, int avFrameId, int totalSize, boolean isIFrame);

    void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] newFrameBytes, int newFrameCount, int nowFrameCount, byte[] newFrameHead, boolean isIFrame, int frameSize);

    void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount);

    void receiveSessionInfo(Camera camera, int resultCode);

    void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

    void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);

    void retStartChannel(Camera camera, int avChannel, int channel);

    void retStartListen(Camera camera, int retListen, Boolean sCallerID);

    void debugSessionInfo(Camera camera, int upstrem);

    void debugChannelInfo(Camera camera, int upstrem, int avChannel);

    void debugIOCtrlData(Camera camera, int upstrem, int avIOCtrlMsgType, int avChannel, byte[] data);
}
