// Stand-in for the video transcoder's track strategy (its codecs need a device): how one track is
// written, as the ffmpeg options it adds.
package com.otaliastudios.transcoder.strategy;

import java.util.List;

public interface TrackStrategy {

    void addOptions(List<String> options);
}
