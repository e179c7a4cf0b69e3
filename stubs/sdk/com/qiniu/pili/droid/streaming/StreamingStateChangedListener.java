// Stand-in for Qiniu PILI streaming's state listener (called on the main thread).
package com.qiniu.pili.droid.streaming;

public interface StreamingStateChangedListener {
    void onStateChanged(StreamingState state, Object extra);
}
