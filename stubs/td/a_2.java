// Stand-in for the video transcoder's default audio strategy (the transcoder is not served under
// these names): AAC with the given channel count and sample rate, -1 keeping the input's.
package td;

import java.util.Collections;
import java.util.List;

public class a_2 implements e_2 {

    private final int channels;
    private final int sampleRate;

    private a_2(int channels, int sampleRate) {
        this.channels = channels;
        this.sampleRate = sampleRate;
    }

    public static b_2 b() {
        return new b_2();
    }

    @Override
    public void addOptions(List<String> options) {
        Collections.addAll(options, "-c:a", "aac");
        if (channels > 0) {
            Collections.addAll(options, "-ac", String.valueOf(channels));
        }
        if (sampleRate > 0) {
            Collections.addAll(options, "-ar", String.valueOf(sampleRate));
        }
    }

    public static class b_2 {
        private int channels = -1;
        private int sampleRate = -1;

        public b_2 b(int channels) {
            this.channels = channels;
            return this;
        }

        public b_2 d(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public a_2 a() {
            return new a_2(channels, sampleRate);
        }
    }
}
