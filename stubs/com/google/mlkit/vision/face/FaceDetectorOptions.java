// Stand-in for the face detector's options (the SDK is not served); the performance mode that the
// builder takes makes no difference to facedetect.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {

    public static final int PERFORMANCE_MODE_ACCURATE = 2;

    public static class Builder {
        public Builder setPerformanceMode(int performanceMode) {
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions();
        }
    }
}
