package com.lorsator.camera;

/** Options of one recording: the longest length in seconds, 0 for no limit. */
public class VideoConfig {
    private int maxSeconds;

    public VideoConfig setMaxSeconds(int maxSeconds) {
        this.maxSeconds = maxSeconds;
        return this;
    }

    public int getMaxSeconds() {
        return maxSeconds;
    }
}
