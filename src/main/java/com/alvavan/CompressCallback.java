package com.alvavan;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.MethodChannel;

import md.b_2;

/**
 * a(int) replies with the destination path, and d(Throwable) replies null rather than an error.
 * b() and c(percent) send nothing.
 */
class CompressCallback implements b_2 {
    final MainActivity activity;
    final MethodChannel.Result result;
    final String path;

    CompressCallback(MainActivity activity, MethodChannel.Result result, String path) {
        this.activity = activity;
        this.result = result;
        this.path = path;
    }

    @Override
    public void b() {
    }

    @Override
    public void c(double percent) {
    }

    @Override
    public void a(int code) {
        result.success(path);
    }

    @Override
    public void d(@NonNull Throwable t) {
        result.success(null);
    }
}
