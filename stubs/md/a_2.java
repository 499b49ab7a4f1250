// Stand-in for the video transcoder (it is not served under these names, and its codecs need a
// device): a request that writes its data source's part to the destination with Debian's ffmpeg,
// off the main thread, and tells its listener on the main looper.
package md;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import sd.b_2;
import td.e_2;
import tools.Tool;

public class a_2 {

    private final String destination;
    private b_2 source;
    private e_2 audioStrategy;
    private e_2 videoStrategy;
    private md.b_2 listener;

    private a_2(String destination) {
        this.destination = destination;
    }

    public static a_2 d(String destination) {
        return new a_2(destination);
    }

    public a_2 a(b_2 source) {
        this.source = source;
        return this;
    }

    public a_2 d(e_2 audioStrategy) {
        this.audioStrategy = audioStrategy;
        return this;
    }

    public a_2 f(e_2 videoStrategy) {
        this.videoStrategy = videoStrategy;
        return this;
    }

    public a_2 e(md.b_2 listener) {
        this.listener = listener;
        return this;
    }

    public void g() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Tool.run(command().toArray(new String[0]));
                mainHandler.post(() -> listener.a(0));
            } catch (Exception e) {
                mainHandler.post(() -> listener.d(e));
            }
        }, "transcoder").start();
    }

    private List<String> command() {
        // A part past the end of the input writes no frames: a failure, not an empty file.
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-y", "-v", "error",
                "-abort_on", "empty_output", "-ss", seconds(source.getStartUs())));
        if (source.getEndUs() >= 0) {
            Collections.addAll(command, "-to", seconds(source.getEndUs()));
        }
        Collections.addAll(command, "-i", source.getPath());
        videoStrategy.addOptions(command);
        audioStrategy.addOptions(command);
        // The transcoder writes MP4 whatever the destination's name.
        Collections.addAll(command, "-f", "mp4", destination);
        return command;
    }

    private static String seconds(long us) {
        return String.format(Locale.ROOT, "%.6f", us / 1_000_000.0);
    }
}
