// Stand-in for the video transcoder's listener (its codecs need a device); called on the main
// looper.
package com.otaliastudios.transcoder;

import androidx.annotation.NonNull;

public interface TranscoderListener {

    void onTranscodeCanceled();

    void onTranscodeProgress(double progress);

    void onTranscodeCompleted(int successCode);

    void onTranscodeFailed(@NonNull Throwable exception);
}
