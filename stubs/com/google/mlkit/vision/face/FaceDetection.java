// Stand-in for the face detection entry point (the SDK is not served).
package com.google.mlkit.vision.face;

public class FaceDetection {

    public static FaceDetector getClient(FaceDetectorOptions options) {
        // The options are ignored here, unlike ML Kit.
        return new FaceDetector();
    }
}
