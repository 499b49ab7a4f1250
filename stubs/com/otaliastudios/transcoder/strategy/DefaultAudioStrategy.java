// Stand-in for the video transcoder's default audio strategy (its codecs need a device): AAC with
// the given channel count and sample rate, or the input's.
package com.otaliastudios.transcoder.strategy;

import java.util.Collections;
import java.util.List;

/**
 * Adds ffmpeg options for AAC audio, with -ac and -ar only for positive values, so 0 or -1 keeps
 * the input's; the library instead configures Android's MediaCodec.
 */
public class DefaultAudioStrategy implements TrackStrategy {

    public static final int CHANNELS_AS_INPUT = -1;
    public static final int SAMPLE_RATE_AS_INPUT = -1;

    private final int channels;
    private final int sampleRate;

    private DefaultAudioStrategy(int channels, int sampleRate) {
        this.channels = channels;
        this.sampleRate = sampleRate;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void addOptions(List<String> options) {
        Collections.addAll(options, "-c:a", "aac");
        if (channels > 0) {
            Collections.addAll(options, "-ac", String.valueOf(channels));
        }
        if (sampleRate > 0) {
            Collections.addAll(options, "-ar", String.valueOf(sampleRate));
        }
    }

    public static class Builder {
        private int channels = CHANNELS_AS_INPUT;
        private int sampleRate = SAMPLE_RATE_AS_INPUT;

        public Builder channels(int channels) {
            this.channels = channels;
            return this;
        }

        public Builder sampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public DefaultAudioStrategy build() {
            return new DefaultAudioStrategy(channels, sampleRate);
        }
    }
}
