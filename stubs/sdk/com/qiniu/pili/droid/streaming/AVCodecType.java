// Stand-in for Qiniu PILI streaming's encoder choice (kept by MediaStreamingManager).
package com.qiniu.pili.droid.streaming;

public enum AVCodecType {
    HW_VIDEO_WITH_HW_AUDIO_CODEC,
    HW_VIDEO_CODEC
}
