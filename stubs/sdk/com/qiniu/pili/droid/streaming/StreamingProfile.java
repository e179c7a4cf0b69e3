// Stand-in for Qiniu PILI streaming's publish profile: keeps the publish URL and the encoder
// and network settings it is given (MediaStreamingManager reads the URL and status interval).
package com.qiniu.pili.droid.streaming;

import com.qiniu.android.dns.DnsManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the publish URL and the encoder, audio, DNS and buffer settings through setters that store
 * each value and return this for chaining. setPublishUrl alone checks its input: text that
 * java.net.URI cannot parse throws URISyntaxException before the field changes, so the earlier URL
 * stays. Repeated setRtmpOptions calls with the same key keep the last value.
 */
public class StreamingProfile {

    public enum EncoderRCModes {
        BITRATE_PRIORITY
    }

    public static class AudioProfile {
        public final int sampleRate;
        public final int bitrate;

        public AudioProfile(int sampleRate, int bitrate) {
            this.sampleRate = sampleRate;
            this.bitrate = bitrate;
        }
    }

    public static class VideoProfile {
        public final int fps;
        public final int bitrate;
        public final int maxKeyFrameInterval;

        public VideoProfile(int fps, int bitrate, int maxKeyFrameInterval) {
            this.fps = fps;
            this.bitrate = bitrate;
            this.maxKeyFrameInterval = maxKeyFrameInterval;
        }
    }

    public static class AVProfile {
        public final VideoProfile video;
        public final AudioProfile audio;

        public AVProfile(VideoProfile video, AudioProfile audio) {
            this.video = video;
            this.audio = audio;
        }
    }

    /** How often (seconds) the stream status is reported while streaming. */
    public static class StreamStatusConfig {
        final int intervalSeconds;

        public StreamStatusConfig(int intervalSeconds) {
            this.intervalSeconds = intervalSeconds;
        }
    }

    public static class SendingBufferProfile {
        public final float lowThreshold;
        public final float highThreshold;
        public final float durationLimit;
        public final long lowThresholdTimeout;

        public SendingBufferProfile(float lowThreshold, float highThreshold, float durationLimit,
                long lowThresholdTimeout) {
            this.lowThreshold = lowThreshold;
            this.highThreshold = highThreshold;
            this.durationLimit = durationLimit;
            this.lowThresholdTimeout = lowThresholdTimeout;
        }
    }

    /** What the publisher has sent: nothing, since it publishes nothing. */
    public static class StreamStatus {
        public final long sentBytes;
        public final long streamingMillis;

        StreamStatus(long sentBytes, long streamingMillis) {
            this.sentBytes = sentBytes;
            this.streamingMillis = streamingMillis;
        }

        @Override
        public String toString() {
            return "StreamStatus{sentBytes=" + sentBytes + ", streamingMillis=" + streamingMillis + "}";
        }
    }

    String publishUrl;
    StreamStatusConfig streamStatusConfig;
    private int videoQuality;
    private int audioQuality;
    private int encodingSizeLevel;
    private EncoderRCModes encoderRCMode;
    private DnsManager dnsManager;
    private boolean adaptiveBitrateEnabled;
    private boolean fpsControllerEnabled;
    private final Map<String, String> rtmpOptions = new HashMap<String, String>();
    private SendingBufferProfile sendingBufferProfile;

    public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
        new URI(url);
        publishUrl = url;
        return this;
    }

    public StreamingProfile setVideoQuality(int quality) {
        videoQuality = quality;
        return this;
    }

    public StreamingProfile setAudioQuality(int quality) {
        audioQuality = quality;
        return this;
    }

    public StreamingProfile setEncodingSizeLevel(int level) {
        encodingSizeLevel = level;
        return this;
    }

    public StreamingProfile setEncoderRCMode(EncoderRCModes mode) {
        encoderRCMode = mode;
        return this;
    }

    public StreamingProfile setDnsManager(DnsManager dnsManager) {
        this.dnsManager = dnsManager;
        return this;
    }

    public StreamingProfile setAdaptiveBitrateEnable(boolean enable) {
        adaptiveBitrateEnabled = enable;
        return this;
    }

    public StreamingProfile setFpsControllerEnable(boolean enable) {
        fpsControllerEnabled = enable;
        return this;
    }

    public StreamingProfile setRtmpOptions(String key, String value) {
        rtmpOptions.put(key, value);
        return this;
    }

    public StreamingProfile setStreamStatusConfig(StreamStatusConfig config) {
        streamStatusConfig = config;
        return this;
    }

    public StreamingProfile setSendingBufferProfile(SendingBufferProfile profile) {
        sendingBufferProfile = profile;
        return this;
    }
}
