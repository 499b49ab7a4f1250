/*
 * Runs compressVideo from the audio channel end to end. ffmpeg builds a 4 s test clip with a tone,
 * the app compresses the part from 1 s to 3 s, and ffprobe checks the output's frame size, audio
 * stream and duration. A missing source must reply null rather than an error.
 */
package com.alvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tools.Tool;

@RunWith(RobolectricTestRunner.class)
public class CompressVideoTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private Dart dart;

    @Before
    public void start() {
        dart = new Dart();
    }

    @Test
    public void compressVideoWritesThePartWithinTheQualitysSize() throws Exception {
        // 4 s of 640x480 video with a tone.
        String source = dir.getRoot() + "/in.mp4";
        // lavfi makes synthetic inputs: a 640x480 test pattern at 10 fps and a sine tone, both 4 s
        // long.
        Tool.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=640x480:rate=10:duration=4", "-f", "lavfi",
                "-i", "sine=duration=4", "-c:v", "libx264", "-preset", "ultrafast", "-c:a", "aac", source);

        // Quality 1: the shorter side at most 360; no audio.
        String dest = dir.getRoot() + "/q1.mp4";
        assertEquals(dest, compress(source, 1, false, dest));
        // The 4:3 ratio is kept: 360 on the short side gives 640 × 360 / 480 = 480 on the long
        // side.
        assertEquals("480,360", probe(dest, "v", "stream=width,height"));
        // The csv output is empty when no audio stream exists.
        assertEquals("", probe(dest, "a", "stream=codec_type"));
        // startTime 1 to endTime 3 must give about 2 s, within 0.1.
        assertEquals(2.0, Double.parseDouble(probe(dest, "v", "format=duration")), 0.1);

        // A quality outside 0 to 7: the default, the shorter side at most 340; audio kept.
        dest = dir.getRoot() + "/q9.mp4";
        assertEquals(dest, compress(source, 9, true, dest));
        // 340 on the short side; the long side follows the 4:3 ratio, reported as 452.
        assertEquals("452,340", probe(dest, "v", "stream=width,height"));
        assertEquals("audio", probe(dest, "a", "stream=codec_type"));
        assertEquals(2.0, Double.parseDouble(probe(dest, "a", "format=duration")), 0.1);
    }

    @Test
    public void compressVideoRepliesNullForAMissingSource() {
        assertNull(compress(dir.getRoot() + "/missing.mp4", 1, false, dir.getRoot() + "/out.mp4"));
    }

    private Object compress(String path, int quality, boolean includeAudio, String destPath) {
        // Every call trims 1 to 3 at frame rate 30; only the source, quality, audio flag and
        // destination change.
        return dart.call(Dart.AUDIO, "compressVideo", "path", path, "quality", quality, "startTime", 1, "endTime", 3,
                "includeAudio", includeAudio, "frameRate", 30, "destPath", destPath).value;
    }

    private static String probe(String file, String streams, String entries) throws Exception {
        // csv=p=0 prints bare values separated by commas, and the result is trimmed so the
        // comparisons ignore the trailing newline.
        return Tool.run("ffprobe", "-v", "error", "-select_streams", streams, "-show_entries", entries,
                "-of", "csv=p=0", file).trim();
    }
}
