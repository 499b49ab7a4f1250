// Stand-in for the video transcoder's listener (the transcoder is not served under these names):
// b() cancelled, c(progress), a(code) completed, d(error) failed; called on the main looper.
package md;

import androidx.annotation.NonNull;

public interface b_2 {

    void b();

    void c(double progress);

    void a(int code);

    void d(@NonNull Throwable t);
}
