// Stand-in for the vision SDK's input image (the SDK runs on a device only): an image file given by
// a file Uri.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class InputImage {

    private final File file;

    private InputImage(File file) {
        this.file = file;
    }

    public static InputImage fromFilePath(Context context, Uri uri) throws IOException {
        // Unlike ML Kit, the file is only checked here, not decoded.
        File file = new File(uri.getPath());
        if (!file.isFile() || !file.canRead()) {
            throw new FileNotFoundException(file + " can't be read");
        }
        return new InputImage(file);
    }

    public String getPath() {
        return file.getPath();
    }
}
