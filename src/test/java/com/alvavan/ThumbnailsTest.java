/*
 * Drives the duration and thumbnail methods on the Dart.AUDIO channel against Robolectric's media
 * retriever shadow instead of a real decoder. Each test starts from an empty clip.mp4 in a
 * temporary folder, with one 200x100 frame registered for it at 2 seconds. It then sends named
 * arguments through dart.call and checks the reply's value or error code.
 */
package com.alvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private Dart dart;
    private String video;

    @Before
    public void start() throws Exception {
        dart = new Dart();
        video = dir.newFile("clip.mp4").getPath();
        // The frame is keyed by this path at 2_000_000 microseconds, which the 2000 ms requests
        // below reach; the 3000 ms request expects no frame there.
        ShadowMediaMetadataRetriever.addFrame(video, 2_000_000L,
                Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
    }

    /**
     * Every thumbnail call sends the same arguments by name and bounds the image to 50 wide by 20
     * high at quality 80; only the method, time and output path vary.
     */
    private Dart.Reply thumbnail(String method, int timeMs, String path) {
        return dart.call(Dart.AUDIO, method, "video", video, "headers", null, "format", 0,
                "maxh", 20, "maxw", 50, "timeMs", timeMs, "quality", 80, "path", path);
    }

    @Test
    public void getDurationRepliesTheVideoDurationOr15000() {
        // MainActivity opens the file by its file:// Uri.
        ShadowMediaMetadataRetriever.addMetadata(Uri.fromFile(new File(video)).toString(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4321");
        // The metadata string 4321 comes back as the number 4321, not as text.
        assertEquals(4321, dart.call(Dart.AUDIO, "getDuration", "filePath", video).value);
        // A path with no metadata registered still succeeds, with 15000 as the duration rather
        // than an error.
        assertEquals(15000, dart.call(Dart.AUDIO, "getDuration", "filePath", video + ".gone").value);
    }

    @Test
    public void thumbnailFileWritesTheScaledFrameWhereItReplies() {
        String path = dir.getRoot() + "/t.jpg";
        // The reply is the path that was written, here the one asked for.
        assertEquals(path, thumbnail("thumbnailFile", 2000, path).value);
        // Reading only the bounds gives the stored image's size without decoding its pixels.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        // 200x100 fitted into 50x20 keeps its aspect.
        assertEquals(40, size.outWidth);
        assertEquals(20, size.outHeight);
        // Without a path the image lies beside the video.
        String beside = dir.getRoot() + "/clip.jpg";
        // With a null path, clip.mp4 in the folder gives clip.jpg in the same folder, and the
        // reply names that file.
        assertEquals(beside, thumbnail("thumbnailFile", 2000, null).value);
        assertNotNull(BitmapFactory.decodeFile(beside));
    }

    @Test
    public void thumbnailDataRepliesAnImageOrAnErrorWithoutAFrame() {
        byte[] image = (byte[]) thumbnail("thumbnailData", 2000, null).value;
        assertNotNull(BitmapFactory.decodeByteArray(image, 0, image.length));
        // Asking at 3000 ms finds no frame in the shadow, so the reply has no value and error code
        // 1.
        Dart.Reply none = thumbnail("thumbnailData", 3000, null);
        assertNull(none.value);
        assertEquals("1", none.errorCode);
    }
}
