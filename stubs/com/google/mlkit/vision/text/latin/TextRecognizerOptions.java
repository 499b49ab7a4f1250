// Stand-in for the text recognizer's options (the SDK runs on a device only): the default, Latin
// script.
package com.google.mlkit.vision.text.latin;

public class TextRecognizerOptions {

    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();
}
