/*
 * Drives MainActivity's audio channel through Dart under Robolectric. ShadowMediaPlayer plays a
 * 3000 ms file at A, and each test moves the main looper's clock and reads the position events
 * that come back on the audio stream. The tests cover recording with and without the microphone
 * permission, and preparing, toggling, seeking, ending and releasing players. They also cover
 * calls that name a session id other than the live player's.
 */
package com.alvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaRecorder;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    private static final String A = "/sdcard/a.m4a";
    /**
     * Every MediaPlayer the host creates, in creation order, so tests can count them and check
     * each one's state.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private Dart dart;

    @Before
    public void start() {
        // Registers a 3000 ms duration and a 0 ms preparation delay for A.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(A), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // A call in a state where MediaPlayer does not allow it fails the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(shadow);
        });
        dart = new Dart();
        dart.listen();
    }

    // Stops the position timer, whose thread outlives the test.
    @After
    public void destroy() {
        call("destroyMediaPlayer");
    }

    private Object call(String method, Object... keysAndValues) {
        // Gives only the reply's value, so an error reply shows here as null.
        return dart.call(Dart.AUDIO, method, keysAndValues).value;
    }

    // Plays for ms of the players' clock; the last event but {} (a timer's after a release).
    private Object play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // get() throws NoSuchElementException when no non-empty event has arrived yet.
        return dart.events.stream().filter(e -> !Map.of().equals(e)).reduce((x, y) -> y).get();
    }

    private static int id(Object player) {
        // Session ids come as strings in the reply map, so they are parsed back to int.
        return Integer.parseInt((String) ((Map<?, ?>) player).get("sessionId"));
    }

    private static Map<String, String> player(int id, boolean playing, int position) {
        // Every value is a string, as the host sends it; duration is always A's 3000.
        return Map.of("sessionId", "" + id, "duration", "3000", "isPlaying", "" + playing, "currentPosition", "" + position);
    }

    @Test
    public void recordsWithThePermissionOnly() {
        // Without RECORD_AUDIO the call still replies 0, but no recorder is made.
        assertEquals(0, call("startAudioRecording", "filePath", A));
        assertNull(ReflectionHelpers.getField(dart.activity, "recorder"));
        shadowOf(dart.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        call("startAudioRecording", "filePath", A);
        ShadowMediaRecorder r = shadowOf((MediaRecorder) ReflectionHelpers.getField(dart.activity, "recorder"));
        // Expects the microphone, AAC, one channel at 44100 Hz into an MPEG-4 file at A, already
        // recording.
        assertEquals(Arrays.asList(A, MediaRecorder.AudioSource.MIC, MediaRecorder.AudioEncoder.AAC, 1, 44100, MediaRecorder.OutputFormat.MPEG_4, ShadowMediaRecorder.STATE_RECORDING),
                Arrays.asList(r.getOutputPath(), r.getAudioSource(), r.getAudioEncoder(), r.getAudioChannels(), r.getAudioSamplingRate(), r.getOutputFormat(), r.getState()));
        assertEquals(0, call("stopAudioRecording"));
        // Stopping leaves the recorder released.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, r.getState());
    }

    @Test
    public void initAudioPlayerAndGetAudioDurationReplyTheMap() {
        Object a = call("initAudioPlayer", "filePath", A);
        assertEquals(player(id(a), false, 0), a);
        // A prepared player that never started is released by the next init and by its session id.
        call("destroyMediaPlayerBy", "sessionId", id(call("initAudioPlayer", "filePath", A)));
        assertEquals(Arrays.asList(ShadowMediaPlayer.State.END, ShadowMediaPlayer.State.END),
                Arrays.asList(players.get(0).getState(), players.get(1).getState()));
        Object b = call("getAudioDuration", "filePath", A);
        assertEquals(player(id(b), false, 0), b);
        // A path with no registered media info replies an empty map, not an error.
        assertEquals(Map.of(), call("getAudioDuration", "filePath", "/sdcard/none.m4a"));
    }

    @Test
    public void startedPlayerSendsPositionsTogglesSeeksAndRewinds() {
        int a = id(call("initAudioPlayerAndStart", "filePath", A, "seekTo", 1000));
        // The seek completes on the main looper; the timer goes on sending positions.
        Dart.runMainLooperUntil(() -> dart.events.size() >= 3);
        // play(0) only reads the latest event and does not move the clock.
        assertEquals(player(a, true, 1000), play(0));
        assertEquals(player(a, false, 1000), call("playOrPauseAudio", "sessionId", a, "filePath", A));
        assertEquals(player(a, true, 1000), call("playOrPauseAudio", "sessionId", a, "filePath", A));
        call("seekAudioTo", "seekTo", 2000, "sessionId", a, "filePath", A);
        assertEquals(player(a, true, 2000), play(0));
        // 1000 ms from 2000 reaches the 3000 ms end, and the player then reports not playing at
        // position 0.
        assertEquals(player(a, false, 0), play(1000));

        // sessionId a + 1 is not the live player, so a new player is made from filePath and
        // started at 0.
        int b = id(call("playOrPauseAudio", "sessionId", a + 1, "filePath", A));
        assertEquals(player(b, true, 0), play(0));
        // An unknown id in seekAudioTo likewise makes a new player, seeks it to 1500 and starts
        // it.
        int c = id(call("seekAudioTo", "seekTo", 1500, "sessionId", b + 1, "filePath", A));
        assertEquals(player(c, true, 1500), play(0));
        assertEquals(3, players.size());
    }

    @Test
    public void playOrPauseAudioPlayerTogglesAndItsEndReleases() {
        // sessionId -1 names no player, so a new one is made, moved to 500 and started.
        int a = id(call("playOrPauseAudioPlayer", "filePath", A, "seekTo", 500, "sessionId", -1));
        assertEquals(player(a, true, 500), play(0));
        // With the live id the call only toggles; the seekTo of 0 leaves the position at 500.
        assertEquals(player(a, false, 500), call("playOrPauseAudioPlayer", "filePath", A, "seekTo", 0, "sessionId", a));
        assertEquals(player(a, true, 500), call("playOrPauseAudioPlayer", "filePath", A, "seekTo", 0, "sessionId", a));
        // 2500 ms from 500 reaches the 3000 ms end, and the finished player ends up released.
        assertEquals("false", ((Map<?, ?>) play(2500)).get("isPlaying"));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void destroyMediaPlayerSendsAFinalEventAndAStaleIdKeepsThePlayer() {
        int a = id(call("initAudioPlayerAndStart", "filePath", A, "seekTo", 0));
        // An id that is not the current player's releases nothing.
        call("destroyMediaPlayerBy", "sessionId", a + 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(0, call("destroyMediaPlayer"));
        // Before releasing, destroyMediaPlayer sends a last, not-playing event.
        assertEquals(player(a, false, 0), dart.events.get(dart.events.size() - 1));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
