// Stand-in for the video transcoder's strategy that drops a track (the transcoder is not served
// under these names).
package td;

import java.util.List;

public class d_2 implements e_2 {

    @Override
    public void addOptions(List<String> options) {
        options.add("-an");
    }
}
