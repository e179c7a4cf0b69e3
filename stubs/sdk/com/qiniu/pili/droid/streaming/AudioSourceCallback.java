// Stand-in for Qiniu PILI streaming's microphone-data callback.
package com.qiniu.pili.droid.streaming;

import java.nio.ByteBuffer;

public interface AudioSourceCallback {
    void onAudioSourceAvailable(ByteBuffer buffer, int size, long pts, boolean isEof);
}
