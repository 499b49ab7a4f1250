package com.alvavan;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.MethodChannel;

import com.otaliastudios.transcoder.TranscoderListener;

/**
 * onTranscodeCompleted replies with the destination path, and onTranscodeFailed replies null rather
 * than an error. onTranscodeCanceled and onTranscodeProgress send nothing.
 */
class CompressCallback implements TranscoderListener {
    final MainActivity activity;
    final MethodChannel.Result result;
    final String path;

    CompressCallback(MainActivity activity, MethodChannel.Result result, String path) {
        this.activity = activity;
        this.result = result;
        this.path = path;
    }

    @Override
    public void onTranscodeCanceled() {
    }

    @Override
    public void onTranscodeProgress(double percent) {
    }

    @Override
    public void onTranscodeCompleted(int code) {
        result.success(path);
    }

    @Override
    public void onTranscodeFailed(@NonNull Throwable t) {
        result.success(null);
    }
}
