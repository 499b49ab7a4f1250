// Stand-in for the video transcoder's entry point (its codecs need a device): into() starts the
// options of a request that writes to the destination.
package com.otaliastudios.transcoder;

public class Transcoder {

    public static TranscoderOptions.Builder into(String destination) {
        return new TranscoderOptions.Builder(destination);
    }
}
