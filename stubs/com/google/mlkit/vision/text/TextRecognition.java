// Stand-in for the text recognition entry point (the SDK runs on a device only).
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public class TextRecognition {

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        // The options are ignored here.
        return new TextRecognizer();
    }
}
