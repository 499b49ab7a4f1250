/*
 * Hosts the Flutter UI and answers native method-channel calls for analytics events, video
 * compression and thumbnails, audio recording and playback, text and face recognition on images,
 * contacts, a prefixed string-list store in shared preferences, and a coarse bandwidth check.
 * configureFlutterEngine must run first. It fills the preferences, audio event sink, logger and
 * thumbnail generator fields that the handlers rely on, then registers one handler per channel.
 * Playback uses a single shared MediaPlayer, and its audio session id is the handle the Dart side
 * sends back; every path that builds a new player first releases the old one. A repeating timer
 * task streams player state maps to the audio event channel every 500 ms. Preference commits,
 * transcoding and the ML Kit tasks reply later through the captured MethodChannel.Result.
 */
package com.alvavan;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import ads.NativeAdFactory;
import analytics.FacebookLogger;
import app.contacts.ContactCallback;
import app.contacts.ContactEventSink;
import app.contacts.ContactFetcher;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.source.UriDataSource;
import com.otaliastudios.transcoder.strategy.DefaultAudioStrategy;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;
import com.otaliastudios.transcoder.strategy.RemoveTrackStrategy;
import com.otaliastudios.transcoder.strategy.TrackStrategy;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import thumbnails.ThumbnailGenerator;
import timezone.TimeZoneHelper;
import video.TrimmedVideoSource;

public class MainActivity extends FlutterFragmentActivity {

    /**
     * Core size 0 and maximum 1 give a single worker thread that exists only while there is work
     * and ends after 30 s idle. The unbounded queue keeps every submitted preference commit and
     * runs them one at a time in submission order, so two writes to the same key land in call
     * order.
     */
    private final ExecutorService backgroundExecutor = new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    /**
     * Same single-thread setup, but the queue holds at most 50 waiting tasks. With the one worker
     * busy and 50 queued, a further execute is refused by the default rejection policy with a
     * RejectedExecutionException. Only the contact reader receives this executor.
     */
    private final ExecutorService boundedExecutor = new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(50));
    /**
     * commitEditor uses this handler to send the channel reply from the main thread rather than
     * from the executor thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ContactFetcher contactsReader = new ContactFetcher(boundedExecutor);
    /**
     * Set in configureFlutterEngine; getStoredStringList checks it for null because a read before
     * then would find it unset.
     */
    private SharedPreferences preferences;
    /**
     * Holds the current recorder, or null when none is active; startRecording releases an existing
     * one before creating the next.
     */
    private MediaRecorder recorder = null;
    /**
     * The one player shared by all playback calls. Its audio session id is what the Dart side
     * sends back as sessionId to address it, and every path that builds a new player calls
     * stopAndReleasePlayer first, so only one exists at a time.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Runs position updates on one background thread. It is cancelled in onDestroy, and any later
     * scheduling on it throws IllegalStateException.
     */
    private final Timer timer = new Timer("AudioPlayer");
    /**
     * Each scheduling site checks this for null first, so at most one position task repeats. Each
     * release path cancels it and sets it back to null, because a cancelled TimerTask cannot be
     * scheduled again and the next start must create a fresh one.
     */
    private TimerTask positionTask = null;
    /**
     * Receives the same info maps as the method replies, pushed from the completion listener, the
     * seek listener and the timer task.
     */
    private ContactEventSink audioEventSink = null;
    private FacebookLogger facebookLogger = null;
    private ThumbnailGenerator thumbnailGenerator = null;


    /***
     * register native ad factories and other configurations
     */
    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // FLAG_SECURE makes the system treat the window content as secure, so screenshots of it
        // are blocked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // This factory id must match the one unregistered in cleanUpFlutterEngine.
        GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine, "cyNativeAdFactory", new NativeAdFactory(getLayoutInflater()));
        preferences = getApplicationContext().getSharedPreferences(
                "FlutterSharedPreferences", Context.MODE_PRIVATE);
        // Created before the channels are registered, so playback callbacks and the position timer
        // have a sink as soon as any handler runs.
        audioEventSink = new ContactEventSink(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.alvavan/audio_events_channel_stream");
        facebookLogger = new FacebookLogger(getApplicationContext());
        thumbnailGenerator = new ThumbnailGenerator(getApplicationContext());

        // Analytics channel: each matched method forwards its arguments to the logger and replies
        // 0 as a plain acknowledgement.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.alvavan/facebook_app_events_channel_method").setMethodCallHandler((call, result) -> {
            if ("itemPurchased".equals(call.method)) {
                // The amount arrives as a whole number, and BigDecimal.valueOf turns for example
                // 499 into 499 with scale 0. Currency.getInstance needs an ISO 4217 code and
                // throws IllegalArgumentException for an unknown one.
                Integer amount = call.argument("purchaseAmount");
                String currency = call.argument("currency");
                facebookLogger.logPurchase(BigDecimal.valueOf(amount),
                        Currency.getInstance(currency));
                result.success(0);
            } else if ("registrationCompleted".equals(call.method)) {
                facebookLogger.logRegistrationCompleted();
                result.success(0);
            } else if ("pushNotificationTokenObtained".equals(call.method)) {
                facebookLogger.logPushNotificationTokenObtained();
                result.success(0);
            } else if ("itemAddedToCart".equals(call.method)) {
                int amount = call.argument("purchaseAmount");
                String currency = call.argument("currency");
                String productId = call.argument("productId");
                // The int amount is widened to a Double, so 499 becomes 499.0; here the currency
                // is passed on as a raw string.
                facebookLogger.logItemAddedToCart(Double.valueOf(amount), currency, productId);
                result.success(0);
            } else if ("checkoutInitiated".equals(call.method)) {
                int amount = call.argument("purchaseAmount");
                String currency = call.argument("currency");
                String productId = call.argument("productId");
                facebookLogger.logCheckoutInitiated(Double.valueOf(amount), currency, productId);
                result.success(0);
            } else if ("flush".equals(call.method)) {
                facebookLogger.flush();
                result.success(0);
            } else if ("setUserId".equals(call.method)) {
                String userId = call.argument("userId");
                facebookLogger.setUserId(userId);
                result.success(0);
            } else if ("setInstallReferrer".equals(call.method)) {
                String ir = call.argument("installReferrer");
                facebookLogger.setInstallReferrer(ir);
                result.success(0);
            } else if ("setUserData".equals(call.method)) {
                String gender = call.argument("gender");
                String city = call.argument("city");
                String country = call.argument("country");
                facebookLogger.setUserData(gender, city, country);
                result.success(0);
            } else if ("updateAutoLogEventsEnabled".equals(call.method)) {
                result.success(0);
            } else if ("updateIsAdvertiserIDCollectionEnabled".equals(call.method)) {
                result.success(0);
            }
        });

        // Media channel. Most branches reply at once, but compressVideo, the ML Kit calls and the
        // thumbnail calls reply later from their callbacks.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.alvavan/audio_events_channel_method").setMethodCallHandler((call, result) -> {
            if ("compressVideo".equals(call.method)) {
                String path = call.argument("path");
                int quality = call.argument("quality");
                int startTime = call.argument("startTime");
                int endTime = call.argument("endTime");
                // These are unboxing assignments: a missing argument arrives as a null Integer or
                // Boolean and throws NullPointerException here, before any transcoding starts.
                boolean includeAudio = call.argument("includeAudio");
                int frameRate = call.argument("frameRate");
                String destPath = call.argument("destPath");

                Context context = getApplicationContext();
                // This is the fallback when quality is outside 0–7, limited to 340 by the
                // library's at-most resizer. For example, quality 9 matches no case and keeps this
                // value.
                DefaultVideoStrategy videoOptions = DefaultVideoStrategy.atMost(340).build();
                switch (quality) {
                    case 0: {
                        videoOptions = DefaultVideoStrategy.atMost(720).build();
                        break;
                    }
                    case 1: {
                        videoOptions = DefaultVideoStrategy.atMost(360).build();
                        break;
                    }
                    case 2: {
                        videoOptions = DefaultVideoStrategy.atMost(640).build();
                        break;
                    }
                    // Quality 3 sets no size limit; instead it fixes the bit rate, a key-frame
                    // interval of 3.0 and the caller's frameRate.
                    case 3: {
                        videoOptions = new DefaultVideoStrategy.Builder()
                                .keyFrameInterval(3.0F)
                                .bitRate(3686400L)
                                .frameRate(frameRate)
                                .build();
                        break;
                    }
                    // Cases 4–7 pass two bounds, the smaller then the larger, for example 480 and
                    // 640 for case 4.
                    case 4: {
                        videoOptions = DefaultVideoStrategy.atMost(480, 640).build();
                        break;
                    }
                    case 5: {
                        videoOptions = DefaultVideoStrategy.atMost(540, 960).build();
                        break;
                    }
                    case 6: {
                        videoOptions = DefaultVideoStrategy.atMost(720, 1280).build();
                        break;
                    }
                    case 7: {
                        videoOptions = DefaultVideoStrategy.atMost(1080, 1920).build();
                        break;
                    }
                }
                TrackStrategy audioOptions;
                // Without audio the audio track is dropped from the output; with audio, the
                // channel count and sample rate are kept as in the input.
                if (!includeAudio) {
                    audioOptions = new RemoveTrackStrategy();
                } else {
                    audioOptions = DefaultAudioStrategy.builder()
                            .channels(DefaultAudioStrategy.CHANNELS_AS_INPUT)
                            .sampleRate(DefaultAudioStrategy.SAMPLE_RATE_AS_INPUT)
                            .build();
                }

                UriDataSource vSource = new UriDataSource(context, Uri.parse(path));

                // Multiplying by a long literal makes the arithmetic run in long. For example,
                // endTime 5000 gives 5,000,000,000, which would overflow if it stayed in int.
                TrimmedVideoSource source = new TrimmedVideoSource(vSource, startTime * 1000_000L, endTime * 1000_000L);
                // Transcoding runs asynchronously, so the Result and destination path go into
                // CompressCallback and the reply is sent when the job ends, not here.
                Transcoder.into(destPath)
                        .addDataSource(source)
                        .setAudioTrackStrategy(audioOptions)
                        .setVideoTrackStrategy(videoOptions)
                        .setListener(new CompressCallback(this, result, destPath))
                        .transcode();
            } else if ("startAudioRecording".equals(call.method)) {
                // Replies 0 even when the permission is missing or prepare fails, since
                // startRecording reports nothing back.
                startRecording(call.argument("filePath"));
                result.success(0);
            } else if ("stopAudioRecording".equals(call.method)) {
                stopRecording();
                result.success(0);
            } else if ("initAudioPlayer".equals(call.method)) {
                String filePath = call.argument("filePath");
                // Replies with the info map of a prepared but not started player; its sessionId is
                // the handle for later calls.
                result.success(initAudioPlayer(filePath));
            } else if ("initAudioPlayerAndStart".equals(call.method)) {
                String filePath = call.argument("filePath");
                int seekTo = call.argument("seekTo");
                result.success(initAndStartAudioPlayer(filePath, seekTo));
            } else if ("playOrPauseAudio".equals(call.method)) {
                int sessionId = call.argument("sessionId");
                String filePath = call.argument("filePath");
                result.success(playOrPauseAudio(sessionId, filePath));
            } else if ("seekAudioTo".equals(call.method)) {
                int seekTo = call.argument("seekTo");
                int sessionId = call.argument("sessionId");
                String filePath = call.argument("filePath");
                result.success(seekAudio(seekTo, sessionId, filePath));
            } else if ("getAudioDuration".equals(call.method)) {
                String filePath = call.argument("filePath");
                // Probes a separate throwaway player, so the shared player is untouched; an empty
                // map means the file could not be prepared.
                Map<String, String> duration = getAudioDuration(filePath);
                result.success(duration);
            } else if ("destroyMediaPlayer".equals(call.method)) {
                stopAndReleasePlayer();
                result.success(0);
            } else if ("destroyMediaPlayerBy".equals(call.method)) {
                // Releases only if this id still names the current player; a stale id does nothing
                // but still gets a reply of 0.
                int sessionId = call.argument("sessionId");
                releasePlayerBySession(sessionId);
                result.success(0);
            } else if ("playOrPauseAudioPlayer".equals(call.method)) {
                String filePath = call.argument("filePath");
                int seekTo = call.argument("seekTo");
                int sessionId = call.argument("sessionId");
                result.success(startOrSeekPlayer(filePath, seekTo, sessionId));
            } else if ("extractTextFromFile".equals(call.method)) {
                String absoluteFilePath = call.argument("filePath");
                // The absolute path is wrapped as a file Uri because InputImage.fromFilePath takes
                // a Uri.
                Uri uri = Uri.fromFile(new File(absoluteFilePath));
                extractTextFromUri(uri, getApplicationContext(), result);
            } else if ("detectFaces".equals(call.method)) {
                String absoluteFilePath = call.argument("filePath");
                Uri uri = Uri.fromFile(new File(absoluteFilePath));
                detectFacesFromUri(uri, getApplicationContext(), result);
            } else if ("getLocalTimeZone".equals(call.method)) {
                try {
                    result.success(TimeZoneHelper.getLocalTimeZone());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Error replies in this class share one shape: code "1", the exception
                    // message, and the exception's simple class name as details.
                    result.error("1", e.getMessage(), e.getClass().getSimpleName());
                }
            } else if ("getDuration".equals(call.method)) {
                String path = call.argument("filePath");
                // Replies with milliseconds, or 15000 when the file is missing or unreadable.
                result.success(getVideoDuration(getApplicationContext(), path));
            } else if ("thumbnailFile".equals(call.method)) {
                // Arguments are read from the raw map with casts; a missing int entry makes the
                // (int) cast throw NullPointerException.
                Map arguments = (Map) call.arguments();
                String video = (String) arguments.get("video");
                HashMap headers = (HashMap) arguments.get("headers");
                int format = (int) arguments.get("format");
                int maxh = (int) arguments.get("maxh");
                int maxw = (int) arguments.get("maxw");
                int timeMs = (int) arguments.get("timeMs");
                int quality = (int) arguments.get("quality");
                String path = (String) arguments.get("path");
                if (thumbnailGenerator != null) {
                    // The generator receives the Result and sends the reply itself; only this
                    // branch passes an output path.
                    thumbnailGenerator.generateFile(video, path, headers, format, maxh, maxw, timeMs, quality, result);
                }
            } else if ("thumbnailData".equals(call.method)) {
                Map arguments = (Map) call.arguments();
                String video = (String) arguments.get("video");
                HashMap headers = (HashMap) arguments.get("headers");
                int format = (int) arguments.get("format");
                int maxh = (int) arguments.get("maxh");
                int maxw = (int) arguments.get("maxw");
                int timeMs = (int) arguments.get("timeMs");
                int quality = (int) arguments.get("quality");
                if (thumbnailGenerator != null) {
                    thumbnailGenerator.generateData(video, headers, format, maxh, maxw, timeMs, quality, result);
                }
            }
        });

        // listContacts replies from the fetcher's callback, while installTimestamp replies at
        // once.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.alvavan/contacts").setMethodCallHandler((call, result) -> {
            if ("listContacts".equals(call.method)) {
                listContacts(getApplicationContext(), result);
            } else if ("installTimestamp".equals(call.method)) {
                getInstallTimestamp(getApplicationContext(), result);
            }
        });

        // String-list store: a value is saved as a fixed prefix followed by the Base64 text of a
        // Java-serialized list, so getStringList can tell these values apart from other strings in
        // the same preferences file.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.alvavan/image_picker").setMethodCallHandler((call, result) -> {
            switch (call.method) {
                case "setStringList":
                    try {
                        List<String> value = call.argument("value");
                        String key = call.argument("key");
                        // A serialization failure replies false, the same shape as the boolean a
                        // finished commit sends.
                        String encoded = serializeStringList(value);
                        SharedPreferences.Editor editor = preferences
                                .edit()
                                .putString(key, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu" + encoded);
                        // The commit runs on the background executor, and its boolean result
                        // becomes the reply.
                        runEditorAsync(editor, result);
                    } catch (IOException e) {
                        result.success(false);
                    }
                    break;
                case "remove":
                    SharedPreferences.Editor editor = preferences.edit().remove(call.argument("key"));
                    runEditorAsync(editor, result);
                    break;
                case "getStringList":
                    // Answers synchronously; a value without the prefix, or one that cannot be
                    // read, comes back as an empty list.
                    result.success(getStoredStringList(call.argument("key")));
                    break;
            }
        });

        // Replies only "good" or "bad", judged from the active network's type and, for mobile
        // networks, its radio subtype.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.alvavan/bandwidth_connectivity_manager").setMethodCallHandler((call, result) -> {
            if (call.method.equals("checkBandwidth")) {

                ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // Wi-Fi always counts as good, whatever its actual speed.
                    if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        result.success("good");
                    } else if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        int networkType = activeNetworkInfo.getSubtype();
                        // For example, LTE lands in the second group and replies good, while EDGE
                        // lands in the first and replies bad.
                        switch (networkType) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                                result.success("bad");
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_LTE:
                            case TelephonyManager.NETWORK_TYPE_IWLAN:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                                result.success("good");
                                break;
                            // Any subtype not listed, including NETWORK_TYPE_UNKNOWN, counts as
                            // bad.
                            default:
                                result.success("bad");
                                break;
                        }
                    } else {
                        // No active network, or a type that is neither Wi-Fi nor mobile such as
                        // Ethernet, also replies bad.
                        result.success("bad");
                    }
                } else {
                    result.success("bad");
                }
            }
        });

    }

    @Override
    public void cleanUpFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        GoogleMobileAdsPlugin.unregisterNativeAdFactory(flutterEngine, "cyNativeAdFactory");
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread along with any scheduled position task, so no position events are
        // posted after the activity is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Without the contacts permission this replies an empty list rather than an error. Otherwise
     * the fetcher loads the contacts, and its callback sends either the list or an error reply.
     */
    private void listContacts(Context context, final MethodChannel.Result result) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            contactsReader.fetchContacts(
                    context.getContentResolver(),
                    new ContactCallback() {
                        @Override
                        public void onContactsLoaded(List<Map<String, Object>> contacts) {
                            result.success(contacts);
                        }

                        @Override
                        public void onError(Exception exception) {
                            result.error("1", exception.getMessage(), exception.getClass().getSimpleName());
                        }
                    });
        } else {
            result.success(new ArrayList<>());
        }

    }

    private void getInstallTimestamp(Context context, final MethodChannel.Result result) {
        try {
            // firstInstallTime is in milliseconds since the epoch; a failed package lookup becomes
            // an error reply.
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long installTime = packInfo.firstInstallTime;
            result.success(installTime);
        } catch (Exception e) {
            result.error("1", e.getMessage(), e.getClass().getSimpleName());
        }
    }

    /**
     * Keeps the blocking commit off the platform thread by handing it to the single background
     * worker.
     */
    private void runEditorAsync(SharedPreferences.Editor editor, final MethodChannel.Result result) {
        backgroundExecutor.execute(() -> commitEditor(editor, result));
    }

    private static void replyBoolean(MethodChannel.Result result, boolean value) {
        result.success(value);
    }

    private void commitEditor(SharedPreferences.Editor editor, final MethodChannel.Result result) {
        // commit writes synchronously and returns whether the write succeeded; the reply is then
        // posted to the main looper because channel results are sent from the platform thread.
        boolean success = editor.commit();
        mainHandler.post(() -> replyBoolean(result, success));
    }

    /**
     * The returned text is what setStringList stores after the prefix.
     */
    private String serializeStringList(List<String> value) throws IOException {
        String encodedValue;
        ObjectOutputStream dataOut = null;
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            dataOut = new ObjectOutputStream(data);
            dataOut.writeObject(value);
            // Flushing moves the object stream's buffered data into the byte array before it is
            // read; without it the bytes could be incomplete.
            dataOut.flush();

            byte[] dataBytes = data.toByteArray();
            // Base64.DEFAULT inserts line breaks into long output, and decoding with the same flag
            // accepts them.
            encodedValue = Base64.encodeToString(dataBytes, Base64.DEFAULT);
        } finally {
            if (dataOut != null) {
                dataOut.close();
            }
        }
        return encodedValue;
    }

    @SuppressWarnings({"unchecked", "TryFinallyCanBeTryWithResources"})
    private List<String> deserializeStringList(String encodedValue) throws IOException {
        List<String> value;
        byte[] data = Base64.decode(encodedValue, Base64.DEFAULT);
        ObjectInputStream dataIn = null;
        try {
            dataIn = new ObjectInputStream(new ByteArrayInputStream(data));
            value = (List<String>) dataIn.readObject();
        } catch (ClassNotFoundException e) {
            // A class that cannot be resolved yields an empty list instead of an exception.
            value = Collections.emptyList();
        } finally {
            if (dataIn != null) {
                dataIn.close();
            }
        }
        return value;
    }

    // Values stored by setStringList carry a 40-character prefix before the serialized list
    private Object getStoredStringList(String key) {
        // An empty list comes back in every case that yields no stored list: preferences not yet
        // set, a missing key (read as the empty default), a value without the prefix, or an
        // IOException while reading.
        if (preferences != null) {
            String stored = preferences.getString(key, "");
            if (!stored.isEmpty() && stored.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu")) {
                try {
                    return deserializeStringList(stored.substring(40));
                } catch (IOException e) {
                    return Collections.emptyList();
                }
            }
            return Collections.emptyList();
        }
        return Collections.emptyList();
    }

    /**
     * Replaces any current player with a new one that is prepared but not started and has no
     * position timer. If setDataSource or prepare throws, the error is only printed and the map is
     * still built from the player as it stands.
     */
    private Map<String, String> initAudioPlayer(String absoluteFilePath) {
        stopAndReleasePlayer();
        mediaPlayer = new MediaPlayer();
        try {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .build();
            mediaPlayer.setAudioAttributes(audioAttributes);
            mediaPlayer.setDataSource(absoluteFilePath);
            // These listeners keep the player alive at completion, so the same session id stays
            // valid for replay.
            mediaPlayer.setOnCompletionListener(this::onFirstCompletion);
            mediaPlayer.setOnSeekCompleteListener(this::onSeekCompleted);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildPlayerInfo(mediaPlayer);
    }

    /**
     * Pauses and rewinds to 0 instead of releasing, then reports the state. seekTo completes
     * asynchronously, so the seek listener sends a second event once the rewind lands.
     */
    private void onFirstCompletion(MediaPlayer mp) {
        mp.pause();
        mp.seekTo(0);
        audioEventSink.success(buildPlayerInfo(mp));
    }

    private void onSeekCompleted(MediaPlayer mp) {
        audioEventSink.success(buildPlayerInfo(mp));
    }

    /**
     * Works like initAudioPlayer, but seeks to seekTo milliseconds, starts playback at once and
     * starts the position timer if none is scheduled.
     */
    private Map<String, String> initAndStartAudioPlayer(String absoluteFilePath, int seekTo) {
        stopAndReleasePlayer();
        mediaPlayer = new MediaPlayer();
        try {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .build();
            mediaPlayer.setAudioAttributes(audioAttributes);
            mediaPlayer.setDataSource(absoluteFilePath);
            mediaPlayer.setOnCompletionListener(this::onPlaybackCompleted);
            mediaPlayer.setOnSeekCompleteListener(this::onSeekCompletedPlaying);
            mediaPlayer.prepare();
            // The seek is issued only after prepare, because MediaPlayer needs a prepared state
            // before it accepts seekTo.
            mediaPlayer.seekTo(seekTo);
            mediaPlayer.start();
            if (positionTask == null) {
                positionTask = createPositionTimer();
                timer.scheduleAtFixedRate(positionTask, 0, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildPlayerInfo(mediaPlayer);
    }

    private void onSeekCompletedPlaying(MediaPlayer mp) {
        audioEventSink.success(buildPlayerInfo(mp));
    }

    /**
     * The player is kept and rewound to 0, and the position task keeps running.
     */
    private void onPlaybackCompleted(MediaPlayer mp) {
        mp.pause();
        mp.seekTo(0);
        audioEventSink.success(buildPlayerInfo(mp));
    }


    /**
     * Completion listener for players built by startOrSeekPlayer. It reports the rewound state,
     * then fully releases the shared player and stops the timer, so the next call with the old
     * session id finds no player and builds a new one.
     */
    private void onPlayerCompleted(MediaPlayer mp) {
        System.out.println("media player on completed");
        mp.pause();
        mp.seekTo(0);
        audioEventSink.success(buildPlayerInfo(mp));
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
        if (positionTask != null) {
            positionTask.cancel();
            positionTask = null;
        }
    }

    private void onSeekCompletedLogged(MediaPlayer mp) {
        System.out.println("media player on seek completed");
        audioEventSink.success(buildPlayerInfo(mp));
    }

    /**
     * Every value is a string; for example, a playing 12.3-second clip gives duration "12300" and
     * isPlaying "true". A null player gives an empty map.
     */
    private Map<String, String> buildPlayerInfo(@Nullable MediaPlayer mp) {
        Map<String, String> playerInfo = new HashMap<>();
        if (mp != null) {
            playerInfo.put("sessionId", "" + mp.getAudioSessionId());
            playerInfo.put("duration", "" + mp.getDuration());
            playerInfo.put("isPlaying", "" + mp.isPlaying());
            playerInfo.put("currentPosition", "" + mp.getCurrentPosition());
        }
        return playerInfo;
    }


    /**
     * Each run on the timer thread checks the shared field and, if a player exists, switches to
     * the UI thread to read it and send its info. The MediaPlayer getters and the sink are
     * therefore called on the main thread.
     */
    private TimerTask createPositionTimer() {
        return new TimerTask() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    runOnUiThread(() -> {
                        Map<String, String> event = buildPlayerInfo(mediaPlayer);
                        System.out.println("event is " + event);
                        audioEventSink.success(event);
                    });
                }
            }
        };
    }

    /**
     * Teardown used before every new player: pause, send one last state event, then stop, reset
     * and release in that order and clear the field. The timer task is cancelled even when no
     * player existed.
     */
    private void stopAndReleasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            audioEventSink.success(buildPlayerInfo(mediaPlayer));
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (positionTask != null) {
            positionTask.cancel();
            positionTask = null;
        }
    }

    /**
     * Same teardown as stopAndReleasePlayer, but only when the id matches; on a mismatch both
     * player and timer keep running.
     */
    private void releasePlayerBySession(int sessionId) {
        if (mediaPlayer != null) {
            if (mediaPlayer.getAudioSessionId() == sessionId) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                audioEventSink.success(buildPlayerInfo(mediaPlayer));
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                if (positionTask != null) {
                    positionTask.cancel();
                    positionTask = null;
                }
            }
        }
    }

    /**
     * A matching sessionId toggles the current player; otherwise, or with no player, filePath
     * starts from 0 on a new player. For example, if session 17 is playing, a call with 17 pauses
     * it, while a call with 23 releases it and starts filePath.
     */
    private Map<String, String> playOrPauseAudio(int sessionId, String filePath) {
        if (mediaPlayer != null) {
            int mediaSessionId = mediaPlayer.getAudioSessionId();
            if (mediaSessionId == sessionId) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        if (positionTask == null) {
                            positionTask = createPositionTimer();
                            timer.scheduleAtFixedRate(positionTask, 0, 500);
                        }
                    }
                }
                return buildPlayerInfo(mediaPlayer);
            } else {
                return initAndStartAudioPlayer(filePath, 0);
            }

        } else {
            return initAndStartAudioPlayer(filePath, 0);
        }
    }

    /**
     * Either builds a new player that starts at seekTo, or toggles play and pause on the existing
     * one. A new player is built when sessionId is -1 or lower, when there is no player, or when
     * the id names a different player; the toggle branch does not use seekTo.
     */
    private Map<String, String> startOrSeekPlayer(String absoluteFilePath, int seekTo, int sessionId) {
        System.out.println("absolute file path " + absoluteFilePath + " and seek to " + seekTo + " and session id " + sessionId);
        if (sessionId <= -1 || mediaPlayer == null || mediaPlayer.getAudioSessionId() != sessionId) {
            System.out.println("media player null destroying");
            stopAndReleasePlayer();
            mediaPlayer = new MediaPlayer();
            try {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .build();
                mediaPlayer.setAudioAttributes(audioAttributes);
                mediaPlayer.setDataSource(absoluteFilePath);
                // This listener releases the player at completion, unlike the listeners set by the
                // two init methods.
                mediaPlayer.setOnCompletionListener(this::onPlayerCompleted);
                mediaPlayer.setOnSeekCompleteListener(this::onSeekCompletedLogged);
                mediaPlayer.prepare();
                System.out.println("media player prepared");
                mediaPlayer.seekTo(seekTo);
                mediaPlayer.start();
                System.out.println("media player started");
                if (positionTask == null) {
                    positionTask = createPositionTimer();
                    timer.scheduleAtFixedRate(positionTask, 0, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("media player not null");
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    if (positionTask == null) {
                        positionTask = createPositionTimer();
                        timer.scheduleAtFixedRate(positionTask, 0, 500);
                    }
                }
            }
        }
        return buildPlayerInfo(mediaPlayer);
    }

    /**
     * With a matching id only the position moves, and the play state stays as it was. Otherwise
     * startOrSeekPlayer builds a new player that plays from seekTo, since the id cannot match
     * there.
     */
    private Map<String, String> seekAudio(int seekTo, int sessionId, String filePath) {
        if (mediaPlayer != null) {
            int mediaSessionId = mediaPlayer.getAudioSessionId();
            if (mediaSessionId == sessionId) {
                mediaPlayer.seekTo(seekTo);
                return buildPlayerInfo(mediaPlayer);
            } else {
                return startOrSeekPlayer(filePath, seekTo, sessionId);
            }
        } else {
            return startOrSeekPlayer(filePath, seekTo, sessionId);
        }

    }

    /**
     * Without the microphone permission nothing happens and nothing is reported. An existing
     * recorder is released first, so only one records at a time.
     */
    private void startRecording(String fp) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            if (recorder != null) {
                releaseRecorder();
            }
            prepareRecorder(fp);
        }
    }

    private void prepareRecorder(String fp) {
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: the audio source before the output format, and the
        // output format before the encoder and prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(fp);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioChannels(1);
        recorder.setAudioSamplingRate(44100);
        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e("MainActivity", "prepare() failed");
            return;
        }
        recorder.start();
    }

    private void stopRecording() {
        if (recorder != null) {
            releaseRecorder();
        }
    }

    /**
     * stop throws when the recorder never started or recorded nothing. The catch then skips reset
     * but still releases, so the field is null afterwards on both paths.
     */
    private void releaseRecorder() {
        try {
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;
        } catch (Exception e) {
            Log.e("MainActivity", "error while stopping recorder");
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Returns the info map of a temporary prepared player: sessionId, duration in ms, isPlaying
     * "false" and currentPosition. The player is then released, and an empty map signals failure.
     */
    private Map<String, String> getAudioDuration(String absoluteFilePath) {
        MediaPlayer mp = new MediaPlayer();
        Map<String, String> playerData = null;
        try {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .build();
            mp.setAudioAttributes(audioAttributes);
            mp.setDataSource(absoluteFilePath);
            mp.prepare();
            playerData = buildPlayerInfo(mp);
            mp.reset();
            mp.release();
        } catch (Exception e) {
            e.printStackTrace();
            mp.release();
            playerData = null;
        }
        if (playerData == null) {
            return new HashMap<>();
        }
        return playerData;
    }

    /**
     * Replies with all recognized Latin text as one string. One reply is sent on each path, and
     * the recognizer is then closed, whether the task succeeds, fails, or the image cannot be
     * loaded.
     */
    private void extractTextFromUri(Uri uri, Context context, final MethodChannel.Result result) {
        TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        try {
            recognizer.process(InputImage.fromFilePath(context, uri))
                    .addOnSuccessListener(visionText -> {
                        result.success(visionText.getText());
                        recognizer.close();
                    })
                    .addOnFailureListener((Exception e) -> {
                        result.error("1", e.getMessage(), e.getClass().getSimpleName());
                        recognizer.close();
                    });
        } catch (IOException e) {
            e.printStackTrace();
            result.error("1", e.getMessage(), e.getClass().getSimpleName());
            recognizer.close();
        }
    }

    /**
     * Replies with the number of faces found, 0 when there are none. The detector is closed on
     * every path after the reply, and the catch covers any exception from loading the image or
     * starting the task.
     */
    private void detectFacesFromUri(Uri uri, Context context, final MethodChannel.Result result) {
        FaceDetectorOptions options =
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                        .build();
        FaceDetector detector = FaceDetection.getClient(options);
        try {
            detector.process(InputImage.fromFilePath(context, uri))
                    .addOnSuccessListener(
                            faces -> {
                                result.success(faces.size());
                                detector.close();
                            })
                    .addOnFailureListener((Exception e) -> {
                        result.error("1", e.getMessage(), e.getClass().getSimpleName());
                        detector.close();
                    });
        } catch (Exception e) {
            e.printStackTrace();
            result.error("1", e.getMessage(), e.getClass().getSimpleName());
            detector.close();
        }
    }

    /**
     * Reads the duration metadata in milliseconds. A missing file, a failed read, or absent
     * metadata (parseInt of null throws) all return 15000 instead of an error.
     */
    private int getVideoDuration(Context context, String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, android.net.Uri.fromFile(file));
                String duration = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
                return Integer.parseInt(duration);
            } catch (Exception e) {
                return 15000;
            } finally {
                try {
                    // release is declared to throw IOException, so it needs its own catch; the
                    // finally runs on both the normal return and the fallback path.
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 15000;
    }

}
