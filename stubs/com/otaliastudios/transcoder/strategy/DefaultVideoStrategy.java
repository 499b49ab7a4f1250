// Stand-in for the video transcoder's default video strategy (its codecs need a device): H.264
// within a size limit, at a bit rate, frame rate and key-frame interval; a value left unset keeps
// the input's or ffmpeg's own.
package com.otaliastudios.transcoder.strategy;

import java.util.Collections;
import java.util.List;

public class DefaultVideoStrategy implements TrackStrategy {

    private final int maxShortSide;
    private final int maxLongSide;
    private final long bitRate;
    private final int frameRate;
    private final float keyFrameInterval;

    private DefaultVideoStrategy(Builder builder) {
        maxShortSide = builder.maxShortSide;
        maxLongSide = builder.maxLongSide;
        bitRate = builder.bitRate;
        frameRate = builder.frameRate;
        keyFrameInterval = builder.keyFrameInterval;
    }

    /** The shorter side at most maxShortSide. */
    public static Builder atMost(int maxShortSide) {
        return atMost(maxShortSide, Integer.MAX_VALUE);
    }

    /** The shorter side at most maxShortSide and the longer at most maxLongSide. */
    public static Builder atMost(int maxShortSide, int maxLongSide) {
        Builder builder = new Builder();
        builder.maxShortSide = maxShortSide;
        builder.maxLongSide = maxLongSide;
        return builder;
    }

    @Override
    public void addOptions(List<String> options) {
        Collections.addAll(options, "-c:v", "libx264");
        if (maxShortSide > 0) {
            // Fits the frame, aspect kept, into maxShortSide by maxLongSide turned as the input is.
            String width = "if(gte(iw,ih),min(iw," + maxLongSide + "),min(iw," + maxShortSide + "))";
            String height = "if(gte(iw,ih),min(ih," + maxShortSide + "),min(ih," + maxLongSide + "))";
            Collections.addAll(options, "-vf", "scale=w='" + width + "':h='" + height
                    + "':force_original_aspect_ratio=decrease:force_divisible_by=2");
        }
        if (bitRate > 0) {
            Collections.addAll(options, "-b:v", String.valueOf(bitRate));
        }
        if (frameRate > 0) {
            Collections.addAll(options, "-r", String.valueOf(frameRate));
        }
        if (keyFrameInterval > 0) {
            Collections.addAll(options, "-force_key_frames", "expr:gte(t,n_forced*" + keyFrameInterval + ")");
        }
    }

    public static class Builder {
        /**
         * A value left unset stays 0 and adds no option, whereas the library's builder falls back
         * to defaults such as an estimated bit rate.
         */
        private int maxShortSide;
        private int maxLongSide;
        private long bitRate;
        private int frameRate;
        private float keyFrameInterval;

        public Builder keyFrameInterval(float keyFrameInterval) {
            this.keyFrameInterval = keyFrameInterval;
            return this;
        }

        public Builder bitRate(long bitRate) {
            this.bitRate = bitRate;
            return this;
        }

        public Builder frameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public DefaultVideoStrategy build() {
            return new DefaultVideoStrategy(this);
        }
    }
}
