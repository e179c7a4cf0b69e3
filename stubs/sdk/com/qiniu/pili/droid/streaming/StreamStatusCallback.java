// Stand-in for Qiniu PILI streaming's status callback: told what was sent while streaming.
package com.qiniu.pili.droid.streaming;

public interface StreamStatusCallback {
    void notifyStreamStatusChanged(StreamingProfile.StreamStatus status);
}
