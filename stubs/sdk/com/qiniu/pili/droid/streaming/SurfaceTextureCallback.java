// Stand-in for Qiniu PILI streaming's preview-surface callback (GL frame hook).
package com.qiniu.pili.droid.streaming;

public interface SurfaceTextureCallback {

    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onSurfaceDestroyed();

    int onDrawFrame(int texId, int texWidth, int texHeight, float[] transformMatrix);
}
