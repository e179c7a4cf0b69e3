/*
 * Declares recording controls: volume, indexed option values, mute, start, stop and pause, preview
 * and mirroring, with no implementation or state here.
 */
package com.ixvavel.sixninexiu.track.ui;

public interface RecordController {

    public float getVolume();

    public void setVolume(float volume);

    public void setOption(int position, float value);

    public void setMuted(boolean mute);

    public void start();

    public void stop();

    public void pause();

    public void setPreviewEnabled(boolean enable);

    public void setMirror(boolean isMirror);
}
