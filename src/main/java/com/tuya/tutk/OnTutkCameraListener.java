package com.tuya.tutk;

/**
 * Callbacks for a TUTK camera session: connection state, channel start, playback control, playback
 * data queries and audio. Every failure callback carries the error code and its matching text as
 * two strings.
 */
public interface OnTutkCameraListener {

    /**
     * 设置当前channel 的音频编码
     * 支持多媒体通道的回调
     *
     * @param samplePerSec  采样率
     * @param bytePerSample 单声道 ，8位/16位/32位
     * @param channel       通道 ，单声道为1/双声道为2
     */
    void onAudioOutFormat(int samplePerSec, int bytePerSample, int channel);

    /**
     * on Connect With TUTK Success
     */
    void connectSuccess();

    /**
     * on Connect With TUTK Fail
     */
    void connectFail(String errorCode, String errorCodeStr);

    /**
     * on the TUTK IOTC session disconnected.
     */
    void disconnected(String errorCode, String errorCodeStr);

    /**
     * on Channel Start Up..
     */
    void onChannelStartSuccess(int channel);

    /**
     * on Channel Other Status .
     */
    void onChannelOtherStatus(int channel);

    /**
     * on Playback Enter Success.
     */
    void onPlaybackEnterSuccess(int channel);

    /**
     * on Playback Enter Fail.
     */
    void onPlaybackEnterFail(String errorCode, String errorCodeStr);

    /**
     * on Playback Start Success.
     */
    void onPlaybackStartSuccess();

    /**
     * on Playback Start Fail.
     */
    void onPlaybackStartFail(String errorCode, String errorCodeStr);

    /**
     * on Playback Pause Success.
     */
    void onPlaybackPauseSuccess();

    /**
     * on Playback Pause Fail.
     */
    void onPlaybackPauseFail(String errorCode, String errorCodeStr);

    /**
     * on Playback Resume Success.
     */
    void onPlaybackResumeSuccess();

    /**
     * on Playback Resume Fail.
     */
    void onPlaybackResumeFail(String errorCode, String errorCodeStr);

    /**
     * ServiceCallBack
     *
     * @param needOpen
     * @param order_definition
     */
    void onDefinitionStatusCallback(boolean needOpen, ORDER_DEFINITION order_definition);

    /**
     * on Playback Stop Success.
     */
    void onPlaybackEnd();

    /**
     * Query Playback Data By Month
     *
     * @param reserveData TUTK Playback data
     */
    void onQueryPlaybackDataByMonth(byte[] reserveData);

    /**
     * Query Playback Data By Day
     *
     * @param reserveData TUTK Playback data
     */
    void onQueryPlaybackDataByDay(byte[] reserveData);

    /**
     * is the audio mute ON
     */
    void onPlaybackMuteOperateSuccess(boolean on);


    /**
     * is the audio mute OFF
     */
    void onPlaybackMuteOperateFail(boolean off, String errorCode, String errorCodeStr);

    //definition order enum
    public enum ORDER_DEFINITION {
        /**
         * Definition levels passed to onDefinitionStatusCallback. The number stored with each
         * constant is what getValue returns: 0 for NORMAL, 1 for HD.
         */
        NORMAL(0x0), HD(0x1);
        /**
         * Package-private and not final, so code in this package can change it after construction,
         * and getValue then returns the changed number.
         */
        int value;

        ORDER_DEFINITION(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * definition change callback
     */
    void onDefinitionChangeCallback();

    /**
     * receive Frame Data CallBack
     */
    void onreceiveFrameDataCallback();

    /**
     * start the target channel of the camera
     */
    void onStartChannelCallback(int channerId);

    /**
     * TUTK get the current audio output info ,is used to play audio
     *
     * @param content
     * @param length
     * @param timestamp
     */
    void onDidRecvAudioOutput(byte[] content, int length, int timestamp);

    /**
     * TUTK get the intercom audio input info , is camera has not listener ,should ignore these info
     *
     * @param content
     * @param length
     * @param timestamp
     * @param sequence
     */
    void onDidSendAudioOutput(byte[] content, int length, int timestamp, int sequence);
}
