// Stand-in for the video transcoder's data source type (its codecs need a device): the input file
// and the part of it, in microseconds, that is to be written out.
package com.otaliastudios.transcoder.source;

public interface DataSource {

    String getPath();

    long getStartUs();

    /** The end of the part, or -1 for the end of the input. */
    long getEndUs();
}
