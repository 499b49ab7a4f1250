// Stand-in for the video transcoder's strategy that drops a track (its codecs need a device).
package com.otaliastudios.transcoder.strategy;

import java.util.List;

public class RemoveTrackStrategy implements TrackStrategy {

    @Override
    public void addOptions(List<String> options) {
        // Drops audio even when set for video, unlike the library's, which removes its own track.
        options.add("-an");
    }
}
