/*
 * Narrows a transcoder DataSource to a window given as offsets from that source's own start, and
 * keeps the end within the source's end.
 */
package video;

import com.otaliastudios.transcoder.source.DataSource;

/**
 * The part of a video source from startUs to endUs, counted from the start of that source.
 */
public class TrimmedVideoSource implements DataSource {

    private final DataSource source;
    private final long startUs;
    private final long endUs;

    public TrimmedVideoSource(DataSource source, long startUs, long endUs) {
        this.source = source;
        this.startUs = startUs;
        this.endUs = endUs;
    }

    @Override
    public String getPath() {
        return source.getPath();
    }

    @Override
    public long getStartUs() {
        return source.getStartUs() + startUs;
    }

    @Override
    public long getEndUs() {
        long end = source.getStartUs() + endUs;
        // A negative wrapped end means it has none, so the shifted end is used as is. For example,
        // with a source start of 1000, a source end of 5000 and endUs 6000, the result is
        // min(7000, 5000) = 5000.
        return source.getEndUs() < 0 ? end : Math.min(end, source.getEndUs());
    }
}
