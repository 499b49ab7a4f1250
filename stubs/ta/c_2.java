// Stand-in for the text recognizer (the SDK is not served under these names): reads an image's
// text with Debian's tesseract, off the main thread, into a Task.
package ta;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.Closeable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tools.Tool;

public class c_2 implements Closeable {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public Task<a_2> f(qa.a_2 image) {
        return Tasks.call(executor, () -> new a_2(Tool.run("tesseract", image.getPath(), "stdout").trim()));
    }

    @Override
    public void close() {
        executor.shutdown();
    }
}
