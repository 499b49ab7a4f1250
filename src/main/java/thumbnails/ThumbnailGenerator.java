/*
 * Pulls one frame from a video with MediaMetadataRetriever, scales it to the bounds and compresses
 * it, either into a file or into a byte array, then answers a Flutter MethodChannel.Result. Both
 * public methods queue their work on a shared cached thread pool and share encodeFrame. Every
 * outcome, success or exception, goes back through mainHandler, so result is never touched from a
 * pool thread.
 */
package thumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.flutter.plugin.common.MethodChannel;

/**
 * Takes a video's frame at a time, scaled to fit maxw by maxh (0 leaves that side free), as a JPEG
 * (format 0), PNG (1) or WEBP (2) image. The work runs off the main thread; replies come on it.
 */
public class ThumbnailGenerator {

    /**
     * Indexed by format in the same order as EXTENSIONS. A format outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException inside the task's try, and that comes back as an error reply.
     */
    private static final Bitmap.CompressFormat[] FORMATS = {
            Bitmap.CompressFormat.JPEG, Bitmap.CompressFormat.PNG, Bitmap.CompressFormat.WEBP};
    private static final String[] EXTENSIONS = {".jpg", ".png", ".webp"};

    /**
     * Reuses idle threads and adds new ones when all are busy, so several thumbnails can be made
     * at the same time.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ThumbnailGenerator(Context context) {
    }

    /**
     * Writes the image to path, or beside the video under its name when path is null, and replies
     * the file's path.
     */
    public void generateFile(String video, String path, HashMap headers, int format, int maxh, int maxw,
                             int timeMs, int quality, MethodChannel.Result result) {
        executor.execute(() -> {
            try {
                String file = path;
                if (file == null) {
                    int dot = video.lastIndexOf('.');
                    // The video's extension is swapped only when its last dot comes after its last
                    // slash. For example, /v/clip.mp4 with format 0 gives /v/clip.jpg, while
                    // /v.d/clip gives /v.d/clip.jpg.
                    file = (dot > video.lastIndexOf('/') ? video.substring(0, dot) : video) + EXTENSIONS[format];
                }
                // The stream is closed before the path is sent back, even when encoding throws.
                try (OutputStream out = new FileOutputStream(file)) {
                    encodeFrame(video, headers, format, maxh, maxw, timeMs, quality, out);
                }
                reply(result, file);
            } catch (Exception e) {
                replyError(result, e);
            }
        });
    }

    /**
     * Replies the image's bytes.
     */
    public void generateData(String video, HashMap headers, int format, int maxh, int maxw, int timeMs,
                             int quality, MethodChannel.Result result) {
        executor.execute(() -> {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                encodeFrame(video, headers, format, maxh, maxw, timeMs, quality, out);
                reply(result, out.toByteArray());
            } catch (Exception e) {
                replyError(result, e);
            }
        });
    }

    /**
     * The raw headers map goes where Map<String, String> is expected; its entries are not checked
     * here.
     */
    @SuppressWarnings("unchecked")
    private void encodeFrame(String video, HashMap headers, int format, int maxh, int maxw, int timeMs,
                             int quality, OutputStream out) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (video.startsWith("http://") || video.startsWith("https://")) {
                // Only http and https strings use the header-taking overload, and a null map
                // becomes an empty one; any other string is opened as a local path.
                retriever.setDataSource(video, headers != null ? headers : new HashMap<String, String>());
            } else {
                retriever.setDataSource(video);
            }
            // The retriever takes microseconds. Multiplying by 1000L in long avoids the int
            // overflow that would start past about 35.8 minutes. OPTION_CLOSEST_SYNC picks the
            // nearest sync frame, which may differ from timeMs.
            Bitmap frame = retriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                throw new IOException("no frame at " + timeMs + " ms in " + video);
            }
            // MAX_VALUE stands for no bound. Each positive bound can lower it and the smaller
            // ratio wins, which keeps the aspect ratio. For example, a 1920x1080 frame with maxw
            // 320 and maxh 320 gives min(0.167, 0.296) and ends up 320x180; a bound larger than
            // the frame enlarges it.
            float scale = Float.MAX_VALUE;
            if (maxw > 0) {
                scale = (float) maxw / frame.getWidth();
            }
            if (maxh > 0) {
                scale = Math.min(scale, (float) maxh / frame.getHeight());
            }
            // With both bounds 0 or less the frame keeps its size; otherwise each side is rounded
            // and kept at least 1 pixel.
            if (scale != Float.MAX_VALUE) {
                frame = Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                        Math.max(1, Math.round(frame.getHeight() * scale)), true);
            }
            // compress reports failure by returning false rather than throwing, so that case is
            // turned into an exception here.
            if (!frame.compress(FORMATS[format], quality, out)) {
                throw new IOException("the frame could not be encoded");
            }
        } finally {
            // Released in finally, so the retriever is freed even when a step above throws.
            retriever.release();
        }
    }

    private void reply(MethodChannel.Result result, Object value) {
        mainHandler.post(() -> result.success(value));
    }

    private void replyError(MethodChannel.Result result, Exception e) {
        // The error code is always "1", with the exception's message as the message and its simple
        // class name as the details.
        mainHandler.post(() -> result.error("1", e.getMessage(), e.getClass().getSimpleName()));
    }
}
