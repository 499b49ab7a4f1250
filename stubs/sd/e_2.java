// Stand-in for the video transcoder's Uri data source (the transcoder is not served under these
// names): the whole of a video given as a file path or a file Uri.
package sd;

import android.content.Context;
import android.net.Uri;

public class e_2 implements b_2 {

    private final String path;

    public e_2(Context context, Uri uri) {
        path = uri.getPath();
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public long getStartUs() {
        return 0;
    }

    @Override
    public long getEndUs() {
        return -1;
    }
}
