package video;

import sd.b_2;

/**
 * The part of a video source from startUs to endUs, counted from the start of that source.
 */
public class TrimmedVideoSource implements b_2 {

    private final b_2 source;
    private final long startUs;
    private final long endUs;

    public TrimmedVideoSource(b_2 source, long startUs, long endUs) {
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
        return source.getEndUs() < 0 ? end : Math.min(end, source.getEndUs());
    }
}
