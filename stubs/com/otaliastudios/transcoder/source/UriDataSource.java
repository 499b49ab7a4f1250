// Stand-in for the video transcoder's Uri data source (its codecs need a device): the whole of a
// video given as a file path or a file Uri.
package com.otaliastudios.transcoder.source;

import android.content.Context;
import android.net.Uri;

public class UriDataSource implements DataSource {

    private final String path;

    public UriDataSource(Context context, Uri uri) {
        // Only file Uris work: just the path is kept.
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
