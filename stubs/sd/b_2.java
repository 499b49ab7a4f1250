// Stand-in for the video transcoder's data source type (the transcoder is not served under these
// names): the input file and the part of it, in microseconds, that is to be written out.
package sd;

public interface b_2 {

    String getPath();

    long getStartUs();

    /** The end of the part, or -1 for the end of the input. */
    long getEndUs();
}
