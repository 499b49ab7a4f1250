// Stand-in for the text recognizer (the SDK runs on a device only): reads an image's text with
// Debian's tesseract, off the main thread, into a Task.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tools.Tool;

public class TextRecognizer implements Closeable {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public Task<Text> process(InputImage image) {
        return Tasks.call(executor, () -> new Text(Tool.run("tesseract", image.getPath(), "stdout").trim()));
    }

    @Override
    public void close() {
        executor.shutdown();
    }
}
