// Stand-in for the text recognizer's result (the SDK runs on a device only): the text read.
package com.google.mlkit.vision.text;

public class Text {

    private final String text;

    /**
     * Holds only the whole text, without ML Kit's blocks.
     */
    Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
