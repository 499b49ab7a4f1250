// Stand-in for the video transcoder's options (its codecs need a device): a request that writes
// its data source's part to the destination with Debian's ffmpeg, off the main thread, and tells
// its listener on the main looper.
package com.otaliastudios.transcoder;

import android.os.Handler;
import android.os.Looper;

import com.otaliastudios.transcoder.source.DataSource;
import com.otaliastudios.transcoder.strategy.TrackStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import tools.Tool;

public class TranscoderOptions {

    public static class Builder {

        private final String destination;
        private DataSource source;
        private TrackStrategy audioStrategy;
        private TrackStrategy videoStrategy;
        private TranscoderListener listener;

        Builder(String destination) {
            this.destination = destination;
        }

        public Builder addDataSource(DataSource source) {
            // A later data source replaces the earlier one; the library's builder keeps each and
            // joins them.
            this.source = source;
            return this;
        }

        public Builder setAudioTrackStrategy(TrackStrategy audioStrategy) {
            this.audioStrategy = audioStrategy;
            return this;
        }

        public Builder setVideoTrackStrategy(TrackStrategy videoStrategy) {
            this.videoStrategy = videoStrategy;
            return this;
        }

        public Builder setListener(TranscoderListener listener) {
            this.listener = listener;
            return this;
        }

        public void transcode() {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Progress is never reported here and nothing is returned, where the library's
            // transcode gives a Future and calls onTranscodeProgress.
            new Thread(() -> {
                try {
                    Tool.run(command().toArray(new String[0]));
                    mainHandler.post(() -> listener.onTranscodeCompleted(0));
                } catch (Exception e) {
                    mainHandler.post(() -> listener.onTranscodeFailed(e));
                }
            }, "transcoder").start();
        }

        private List<String> command() {
            // A part past the end of the input writes no frames: a failure, not an empty file.
            List<String> command = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-y", "-v", "error",
                    "-abort_on", "empty_output", "-ss", seconds(source.getStartUs())));
            if (source.getEndUs() >= 0) {
                Collections.addAll(command, "-to", seconds(source.getEndUs()));
            }
            Collections.addAll(command, "-i", source.getPath());
            videoStrategy.addOptions(command);
            audioStrategy.addOptions(command);
            // The transcoder writes MP4 whatever the destination's name.
            Collections.addAll(command, "-f", "mp4", destination);
            return command;
        }

        private static String seconds(long us) {
            return String.format(Locale.ROOT, "%.6f", us / 1_000_000.0);
        }
    }
}
