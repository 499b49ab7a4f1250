// Stand-in for the face detector (the SDK is not served): finds the faces in an image with
// Debian's facedetect, off the main thread, into a Task of their bounds.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tools.Tool;

public class FaceDetector implements Closeable {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Gives bare Rect bounds, where ML Kit's detector gives Face objects.
     */
    public Task<List<Rect>> process(InputImage image) {
        return Tasks.call(executor, () -> {
            List<Rect> faces = new ArrayList<>();
            // facedetect prints one face a line: x y width height.
            for (String line : Tool.run("facedetect", image.getPath()).split("\n")) {
                String[] box = line.trim().split("\\s+");
                if (box.length == 4) {
                    int x = Integer.parseInt(box[0]);
                    int y = Integer.parseInt(box[1]);
                    faces.add(new Rect(x, y, x + Integer.parseInt(box[2]), y + Integer.parseInt(box[3])));
                }
            }
            return faces;
        });
    }

    @Override
    public void close() {
        executor.shutdown();
    }
}
