// Stand-in for the video transcoder's track strategy (the transcoder is not served under these
// names): how one track is written, as the ffmpeg options it adds.
package td;

import java.util.List;

public interface e_2 {

    void addOptions(List<String> options);
}
