// Stand-in for the vision SDK's input image (the SDK is not served under these names): an image
// file given by a file Uri.
package qa;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class a_2 {

    private final File file;

    private a_2(File file) {
        this.file = file;
    }

    public static a_2 b(Context context, Uri uri) throws IOException {
        File file = new File(uri.getPath());
        if (!file.isFile() || !file.canRead()) {
            throw new FileNotFoundException(file + " can't be read");
        }
        return new a_2(file);
    }

    public String getPath() {
        return file.getPath();
    }
}
