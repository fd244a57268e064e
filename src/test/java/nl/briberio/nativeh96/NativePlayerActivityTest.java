/*
 * Drives NativePlayerActivity under Robolectric against TestBackend, a scripted HTTP backend whose
 * routes answer by method and path and whose requests are recorded as text. Each test registers
 * routes and starts the activity with an Intent through play. It then advances the main looper's
 * fake clock with idle, fast or playTo, and waits on conditions with until. Its assertions look at
 * the player, the view tree, dialogs, shared preferences and the recorded requests. setUp gives
 * every test default session, playback, subtitle, guide and segment routes; tests add their own,
 * and one changes a route partway through.
 */
package nl.briberio.nativeh96;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import B0.PlayerView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.ui.SubtitleView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import z.ExoPlayerImpl;

@RunWith(RobolectricTestRunner.class)
public class NativePlayerActivityTest {
    /**
     * Kept so tests can drive the lifecycle themselves with pause, stop, restart, start and
     * resume.
     */
    private ActivityController<NativePlayerActivity> controller;
    /**
     * The activity started by the latest play; it is finished before the next play and in
     * tearDown.
     */
    private NativePlayerActivity activity;

    @Before
    public void setUp() {
        // The session answer carries token tok, the same token that play puts in the Intent.
        TestBackend.reset();
        TestBackend.on("POST web/session", 200, "{\"token\":\"tok\",\"expires_at\":\"2099-01-01T00:00:00Z\"}");
        TestBackend.on("POST web/playback", 200, "{\"status\":\"ok\"}");
        TestBackend.on("GET web/subtitles", 200, "{\"tracks\":[]}");
        TestBackend.on("GET web/epg", 200, "{\"epg_listings\":[]}");
        // Every segment is 2048 zero bytes; the recording test relies on this size for the minimum
        // length of the saved file.
        TestBackend.on("GET web/segment", (path, query, body) -> new TestBackend.Answer(200, new byte[2048], Map.of()));
    }

    @After
    public void tearDown() {
        // Null when a test ends before any play.
        if (activity != null) activity.finish();
    }

    /**
     * id and stream_id get the same value, which the expected request paths such as web/stream/101
     * use.
     */
    private static JSONObject item(String kind, String id, String name) throws Exception {
        return new JSONObject().put("kind", kind).put("id", id).put("stream_id", id).put("name", name);
    }

    // Starts the player as the TV app does; extras come as name, value pairs.
    private NativePlayerActivity play(JSONObject item, String... extras) {
        // Finishes the activity from an earlier call, so several plays in one test do not leave
        // earlier activities open.
        if (activity != null) activity.finish();
        Intent intent = new Intent().putExtra("item", item.toString()).putExtra("token", "tok").putExtra("activation_code", "CODE")
                .putExtra("interface_language", "nl");
        // Extras are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // setup() takes the activity through create, start and resume before the test goes on.
        controller = Robolectric.buildActivity(NativePlayerActivity.class, intent).setup();
        return activity = controller.get();
    }

    private ExoPlayerImpl player() {
        // Read through the activity's static accessor; several tests assert it is null once the
        // activity has stopped playback.
        return (ExoPlayerImpl) NativePlayerActivity.getPlayer(activity);
    }

    private boolean playing() {
        // False while no player exists, so until(this::playing) also waits for the player to be
        // created.
        return player() != null && player().g();
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Waits with an 8-second limit; the looping itself is done in TestBackend.idleUntil.
        TestBackend.idleUntil(condition, 8000);
    }

    private static void idle(long ms) {
        // Advances the Robolectric main looper clock by ms and runs the tasks due by then, without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Like until, with the clock running 25 times as fast as real time: for restarts seconds apart.
    private static void fast(BooleanSupplier condition) throws InterruptedException {
        // Each round idles 500 ms of fake time and sleeps 20 ms of real time; after 8 real seconds
        // it fails, having run at most about 200 fake seconds.
        for (long end = System.currentTimeMillis() + 8000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            idle(500);
        }
    }

    // Plays on (fake clock) until the player reaches the position.
    private void playTo(long positionMs) {
        // Math.max turns a target that has already passed into an idle of zero.
        idle(Math.max(0, positionMs - player().u()));
    }

    private static int count(String prefix) {
        int count = 0;
        // Iterates under the list's own monitor. A prefix such as "GET web/stream/2004" also
        // counts requests with any query or body after it.
        synchronized (TestBackend.requests) {
            for (String request : TestBackend.requests) if (request.startsWith(prefix)) count++;
        }
        return count;
    }

    private View find(Predicate<View> match) {
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        // Breadth-first walk from the decor view, with the list serving as the queue, so the match
        // nearest the root wins. No match fails the test.
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (match.test(view)) return view;
            if (view instanceof ViewGroup) for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) views.add(((ViewGroup) view).getChildAt(c));
        }
        throw new AssertionError("no such view");
    }

    // A button by its content description or text.
    private View button(String label) {
        // A null content description is compared as an empty string; a TextView also matches on
        // its shown text, so a label can be either.
        return find(v -> label.contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription())
                || v instanceof TextView && label.contentEquals(((TextView) v).getText()));
    }

    private boolean shows(String text) {
        try {
            // find never returns null, so the comparison is true whenever find returns; a missing
            // view arrives as an AssertionError and becomes false.
            return find(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())) != null;
        } catch (AssertionError none) {
            return false;
        }
    }

    private TextView message() {
        return NativePlayerActivity.getStatusText(activity);
    }

    private SeekBar timeline() {
        return (SeekBar) find(v -> v instanceof SeekBar);
    }

    private void key(int code) {
        // Sends only a key-down event, with no key-up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    // A direct file of the given seconds, with the duration header the backend sends.
    private static TestBackend.Route file(int seconds) {
        // Each request gets 4096 zero bytes, and X-Content-Duration gives the full length. So
        // file(600) is expected to show a total of 10:00 although the body is short.
        return (path, query, body) -> new TestBackend.Answer(200, new byte[4096], Map.of("X-Content-Duration", String.valueOf(seconds)));
    }

    private static String playlist(int first, int count, int seconds, boolean complete) {
        // Lists count segments of the given seconds, numbered from first. For example, playlist(2,
        // 4, 1, false) lists 2.ts to 5.ts without ENDLIST, a live window; complete adds
        // #EXT-X-ENDLIST for a finished stream.
        StringBuilder text = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:" + seconds + "\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
        for (int n = first; n < first + count; n++) text.append("#EXTINF:").append(seconds).append(".0,\n").append(TestBackend.ROOT).append("web/segment/").append(n).append(".ts\n");
        return text + (complete ? "#EXT-X-ENDLIST\n" : "");
    }

    // A live HLS stream: each fetch of the playlist moves its window on by one 1-s segment.
    private static TestBackend.Route live() {
        // Fetch n returns segments n to n+3, so the window moves on by one second for each
        // playlist reload.
        AtomicInteger fetches = new AtomicInteger();
        return (path, query, body) -> TestBackend.json(200, playlist(fetches.getAndIncrement(), 4, 1, false));
    }

    private static String master(String audioCodec, String... renditions) {
        StringBuilder text = new StringBuilder("#EXTM3U\n");
        // All audio renditions share group "a", which the single variant names in its AUDIO
        // attribute.
        for (String rendition : renditions) text.append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",").append(rendition).append('\n');
        // CODECS pairs an H.264 video codec with the given audio codec so tests can vary the
        // audio; the media URL carries part=video so routes can tell media requests from master
        // requests.
        return text + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,CODECS=\"avc1.640028," + audioCodec + "\",AUDIO=\"a\"\n" + TestBackend.ROOT + "web/stream/x?part=video\n";
    }

    private static String base64(String text) {
        // Guide titles are sent Base64-encoded as UTF-8, the form the EPG route below uses.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    // Live starts after the session, reports a heartbeat every 20 s, shows then hides its title and stops on leave.
    @Test
    public void livePlaysWithHeartbeatsTitleAndStopOnLeave() throws Exception {
        TestBackend.on("GET web/stream", live());
        play(item("live", "101", "Een"));
        until(this::playing);
        assertTrue(TestBackend.requested("POST web/session"));
        // Live is requested with the m3u8 extension after the session post.
        assertTrue(TestBackend.requested("GET web/stream/101?token=tok&kind=live&ext=m3u8"));
        assertEquals("Een", message().getText().toString());
        assertEquals(View.GONE, NativePlayerActivity.getLoadingView(activity).getVisibility());
        // Live shows no timeline.
        assertFalse(timeline().isShown());
        until(() -> message().getVisibility() == View.GONE);
        // Counts the heartbeats so far, then advances 20 s of fake time and expects exactly one
        // more.
        int beats = count("POST web/playback {\"action\":\"heartbeat\"");
        idle(20000);
        until(() -> count("POST web/playback {\"action\":\"heartbeat\"") == beats + 1);
        // Pausing and stopping the activity posts a stop action, and the player reference is
        // cleared.
        controller.pause().stop();
        until(() -> TestBackend.requested("POST web/playback {\"action\":\"stop\""));
        assertEquals(null, NativePlayerActivity.getPlayer(activity));
    }

    // Radio from its own URL keeps its logo as artwork; movie, episode, catch-up and recording show time and bar.
    @Test
    public void radioMovieEpisodeCatchupAndRecordingPlay() throws Exception {
        TestBackend.on("GET radio/901.mp3", (path, query, body) -> new TestBackend.Answer(200, new byte[160000], Map.of()));
        play(item("radio", "901", "Radio Centraal").put("direct_stream_url", TestBackend.ROOT + "radio/901.mp3"));
        until(this::playing);
        // Radio keeps this view visible while playing, where the movie below expects it gone.
        assertEquals(View.VISIBLE, NativePlayerActivity.getLoadingView(activity).getVisibility());
        assertEquals("Radio Centraal", message().getText().toString());

        TestBackend.on("GET web/stream/2001", file(600));
        play(item("movies", "2001", "Film").put("container_extension", "mp4"));
        until(this::playing);
        // After 5.8 fake seconds the clock reads 0:05, and the 600-s header gives a total of
        // 10:00.
        idle(5800);
        assertTrue(shows("0:05") && shows("10:00") && timeline().isEnabled());
        assertEquals(View.GONE, NativePlayerActivity.getLoadingView(activity).getVisibility());

        TestBackend.on("GET web/client-settings", 200, "{}");
        TestBackend.on("GET web/stream/5001101", file(1500));
        // A series item is requested with kind=series and its container extension; its 1500-s
        // header gives 25:00.
        play(item("series", "5001101", "Aflevering 1").put("series_id", "5001").put("container_extension", "mp4"));
        until(this::playing);
        assertTrue(TestBackend.requested("GET web/stream/5001101?token=tok&kind=series&ext=mp4"));
        assertTrue(shows("25:00"));

        // Three complete 10-s segments make a 30-s catch-up, shown as 0:30 and requested with
        // ext=remux.
        TestBackend.on("GET web/stream/103", (path, query, body) -> TestBackend.json(200, playlist(0, 3, 10, true)));
        play(item("catchup", "103", "Nieuws").put("start", "2026-12-11:20-00").put("duration", 30));
        until(this::playing);
        assertTrue(TestBackend.requested("GET web/stream/103?token=tok&kind=catchup&ext=remux"));
        assertTrue(shows("0:30") && timeline().isEnabled());

        // A 64000-byte temp file is played from a file URL; the test expects 0:04 and no backend
        // request naming it, so the file is read locally.
        File recording = File.createTempFile("opname", ".ts");
        recording.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(new byte[64000]);
        }
        play(item("recording", "opname.ts", "Opname").put("direct_stream_url", "file://" + recording.getAbsolutePath()));
        until(this::playing);
        assertTrue(shows("0:04"));
        assertFalse(TestBackend.requests.toString().contains("opname"));
    }

    // A temporary HTTP failure (429/502/503/504) of the stream is retried at most twice in a row; any other
    // failure says the title is unavailable.
    @Test
    public void streamFailuresAreRetriedWhenTemporaryAndOtherwiseReported() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        // The first attempt gets 503 and the second gets the file, so one retry plays after the
        // reconnect message and attempts ends at 2.
        TestBackend.on("GET web/stream/2001", (path, query, body) -> attempts.getAndIncrement() == 0 ? TestBackend.json(503, "{}") : file(600).handle(path, query, body));
        play(item("movies", "2001", "Film").put("container_extension", "mp4"));
        until(() -> "Stream opnieuw verbinden...".contentEquals(message().getText()));
        until(this::playing);
        assertEquals(2, attempts.get());
        TestBackend.on("GET web/stream/2004", 404, "{}");
        play(item("movies", "2004", "Eiland").put("container_extension", "mp4"));
        until(() -> "Deze film is niet beschikbaar.".contentEquals(message().getText()));
        // 404 is not temporary, so it gives one request and the unavailable message.
        assertEquals(1, count("GET web/stream/2004"));
        TestBackend.on("GET web/stream/2005", 429, "{}");
        play(item("movies", "2005", "Storm").put("container_extension", "mp4"));
        // 429 on every attempt gives the first request plus two retries, 3 in all; fast is needed
        // because the retries are seconds apart.
        fast(() -> "Deze film is niet beschikbaar.".contentEquals(message().getText()));
        assertEquals(3, count("GET web/stream/2005"));
    }

    // A failing remux is retried 12 times while the server prepares it; catch-up then falls back to m3u8 once.
    @Test
    public void aRemuxIsRetriedWhilePreparedAndCatchupFallsBackToM3u8Once() throws Exception {
        TestBackend.on("GET web/stream/103", 404, "{}");
        play(item("catchup", "103", "Nieuws").put("start", "2026-12-11:20-00").put("duration", 30));
        until(() -> "Video wordt voorbereid...".contentEquals(message().getText()));
        // Thirteen remux requests are the first plus 12 retries; only then is m3u8 requested, and
        // only once, before the final message.
        fast(() -> "Deze stream kan nu niet worden afgespeeld.".contentEquals(message().getText()));
        assertEquals(13, count("GET web/stream/103?token=tok&kind=catchup&ext=remux"));
        assertEquals(1, count("GET web/stream/103?token=tok&kind=catchup&ext=m3u8"));
    }

    // An ended radio (or live) stream reconnects twice, then says it stopped.
    @Test
    public void anEndedRadioStreamReconnectsTwiceThenStops() throws Exception {
        // A 32000-byte body ends soon. The 3 requests are the first plus two reconnects before the
        // stopped message.
        TestBackend.on("GET radio/901.mp3", (path, query, body) -> new TestBackend.Answer(200, new byte[32000], Map.of()));
        play(item("radio", "901", "Radio Centraal").put("direct_stream_url", TestBackend.ROOT + "radio/901.mp3"));
        fast(() -> "Stream opnieuw verbinden...".contentEquals(message().getText()));
        fast(() -> "De stream is gestopt.".contentEquals(message().getText()));
        assertEquals(3, count("GET radio/901.mp3"));
    }

    // Runs live past its loaded end (a rebuffer), then lets the edge move on by 3 s until it plays again.
    private void rebuffer(AtomicInteger edge) throws InterruptedException {
        // Eight fake seconds run past the four 1-s segments of the window; adding 3 to the edge
        // lets new segments appear.
        idle(8000);
        edge.addAndGet(3);
        until(this::playing);
    }

    // Three live rebuffers within a minute offer the lower quality once, but not after the user paused live.
    @Test
    public void liveRebuffersOfferTheLowerQualityOnceButNotAfterAPause() throws Exception {
        AtomicInteger edge = new AtomicInteger(4);
        // The window always ends at edge and lists the four segments before it.
        TestBackend.on("GET web/stream", (path, query, body) -> TestBackend.json(200, playlist(edge.get() - 4, 4, 1, false)));
        play(item("live", "101", "Een"));
        until(this::playing);
        // Pausing and resuming marks this channel as paused by the user, so its three rebuffers
        // below show no dialog.
        button("Afspelen of pauzeren").performClick();
        button("Afspelen of pauzeren").performClick();
        for (int i = 0; i < 3; i++) rebuffer(edge);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        play(item("live", "102", "Twee"));
        until(this::playing);
        // On a new channel four rebuffers still give only one dialog, since the lower quality is
        // offered once.
        for (int i = 0; i < 4; i++) rebuffer(edge);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting restarts the channel with ext=abr.
        until(() -> TestBackend.requested("GET web/stream/102?token=tok&kind=live&ext=abr"));
    }

    // A paused live stream stops loading once the allocator holds the pause byte limit (each segment here is that
    // large: a quarter of the heap, 64 MiB to 1 GB, as NativePlayerActivity sets it); playing goes on through the held
    // segment and, past it, loads again.
    @Test
    public void pausedLiveStopsLoadingAtTheByteLimitAndPlaysOnFromTheBuffer() throws Exception {
        // The segment size repeats the activity's pause limit: a quarter of the maximum heap,
        // clamped between 64 MiB (64L << 20 = 67,108,864 bytes) and 1,000,000,000 bytes. With a
        // 512 MiB heap it comes to 128 MiB.
        byte[] segment = new byte[(int) Math.min(1_000_000_000L, Math.max(64L << 20, Runtime.getRuntime().maxMemory() / 4))];
        TestBackend.on("GET web/segment", (path, query, body) -> new TestBackend.Answer(200, segment, Map.of()));
        TestBackend.on("GET web/stream", live());
        play(item("live", "101", "Een"));
        until(this::playing);
        button("Afspelen of pauzeren").performClick();
        // Three fake seconds and one real second give loading time to go on; a count of one
        // segment shows it stopped at the limit.
        idle(3000);
        Thread.sleep(1000);
        assertEquals(1, count("GET web/segment"));
        button("Afspelen of pauzeren").performClick();
        assertTrue(playing());
        // After resuming, playback goes through the held segment and a second one is fetched.
        until(() -> count("GET web/segment") == 2);
        assertTrue(player().u() >= 1000);
        controller.pause().stop();
    }

    // A heartbeat refused as blocked stops playback with the server's message.
    @Test
    public void aBlockedHeartbeatStopsPlaybackWithTheServersMessage() throws Exception {
        TestBackend.on("GET web/stream", live());
        play(item("live", "101", "Een"));
        until(this::playing);
        // Later playback posts get 403 with code device_blocked, and the next heartbeat 20 s on
        // meets it.
        TestBackend.on("POST web/playback", 403, "{\"code\":\"device_blocked\",\"message\":\"TV-toegang is geblokkeerd.\"}");
        idle(20000);
        until(() -> "TV-toegang is geblokkeerd.".contentEquals(message().getText()));
        assertEquals(null, NativePlayerActivity.getPlayer(activity));
    }

    // The now/next row shows the current and next programme with progress and minutes left, and reloads when the
    // current one has ended (at most every 10 s, so this test takes that long).
    @Test
    public void nowNextRowShowsTheGuideAndReloadsWhenTheProgrammeEnds() throws Exception {
        // Journaal ends 4 to 5 s after the first guide request reaches the backend, so however slow the start of the
        // activity and its session, the row is seen before the end. The backend keeps the (real) time of each request.
        List<Long> served = new CopyOnWriteArrayList<>();
        TestBackend.on("GET web/stream", live());
        TestBackend.on("GET web/epg/101", (path, query, body) -> {
            served.add(System.currentTimeMillis());
            // end is the second of the first request plus 5; it stays fixed on reloads because
            // served.get(0) never changes.
            long end = served.get(0) / 1000 + 5;
            // Journaal runs 600 s up to end, Weerbericht 900 s after it and Sport 1800 s after
            // that.
            return TestBackend.json(200, new JSONObject().put("epg_listings", new JSONArray()
                    .put(new JSONObject().put("title", base64("Journaal")).put("start_timestamp", end - 600).put("stop_timestamp", end))
                    .put(new JSONObject().put("title", base64("Weerbericht")).put("start_timestamp", end).put("stop_timestamp", end + 900))
                    .put(new JSONObject().put("title", base64("Sport")).put("start_timestamp", end + 900).put("stop_timestamp", end + 2700))).toString());
        });
        play(item("live", "101", "Een"));
        until(() -> shows("Journaal"));
        assertTrue(shows("Weerbericht"));
        // Under 5 s of Journaal remain, shown as 1 minute left.
        TextView time = (TextView) find(v -> v instanceof TextView && ((TextView) v).getText().toString().endsWith(" · nog 1 min"));
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d · nog 1 min"));
        // At least 595 of Journaal's 600 s have passed, over 99%, so the progress bar that is not
        // the timeline should be above 990.
        assertTrue(((ProgressBar) find(v -> v instanceof ProgressBar && !(v instanceof SeekBar))).getProgress() > 990);
        // The 15-s limit covers the wait past end and past the 10-s minimum between reloads.
        TestBackend.idleUntil(() -> shows("Sport"), 15000);
        assertEquals(2, count("GET web/epg/101"));
        // The reload came after the end and 10 s after the first request; the app times a request a little before the
        // backend sees it, hence 9 s.
        assertTrue(served.get(1) >= (served.get(0) / 1000 + 5) * 1000 && served.get(1) - served.get(0) > 9000);
        // After the reload Weerbericht is current with its 900 s, so 15 minutes are left.
        assertTrue(shows("Weerbericht") && time.getText().toString().endsWith(" · nog 15 min"));
    }

    // Play/pause, the seek buttons and the timeline move the player; the controls fade only while playing; back
    // closes and stops.
    @Test
    public void controlsPauseSeekAndFadeWhilePlayingAndBackCloses() throws Exception {
        TestBackend.on("GET web/stream/2001", file(600));
        play(item("movies", "2001", "Film").put("container_extension", "mp4"));
        until(this::playing);
        button("Afspelen of pauzeren").performClick();
        // While paused, six fake seconds leave the value read here unchanged, and the controls
        // stay shown.
        long paused = player().u();
        idle(6000);
        assertEquals(paused, player().u());
        assertTrue(button("Afspelen of pauzeren").isShown());
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(player().g());
        idle(5000);
        // Five seconds of playback without input let the controls fade.
        assertFalse(button("Afspelen of pauzeren").isShown());
        long at = player().u();
        button("30 seconden vooruit").performClick();
        // Forward adds 30000 to the value read at playback; back then takes off 10000, each within
        // 50 ms.
        assertEquals(at + 30000, player().u(), 50);
        assertTrue(button("Afspelen of pauzeren").isShown());
        button("10 seconden terug").performClick();
        assertEquals(at + 20000, player().u(), 50);
        idle(500);
        int progress = timeline().getProgress();
        timeline().onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // The expected value treats each timeline unit as 600 ms of the 600-s file and a D-pad
        // step as 50 units; progress 40, for example, gives (40 + 50) × 600 = 54000.
        assertEquals((progress + 50) * 600L, player().u());
        key(KeyEvent.KEYCODE_BACK);
        // Back finishes the activity, and a stop action is posted afterwards.
        assertTrue(activity.isFinishing());
        until(() -> TestBackend.requested("POST web/playback {\"action\":\"stop\""));
    }

    // A timeline seek before the start of a server-remuxed stream restarts it from the target; stop closes.
    @Test
    public void timelineSeekBeforeARemuxedStreamRestartsItAtTheTarget() throws Exception {
        TestBackend.on("GET web/stream/2002", (path, query, body) -> {
            // The route reads resume_at from the query and lists only the segments after it; from
            // 270 it lists (600 − 270) / 10 = 33 segments of 10 s.
            Matcher resume = Pattern.compile("resume_at=([\\d.]+)").matcher(query);
            int from = resume.find() ? (int) Double.parseDouble(resume.group(1)) : 0;
            return TestBackend.json(200, playlist(0, (600 - from) / 10, 10, true));
        });
        // mkv is requested as a remux, and playback_position 300000 starts it at 5:00.
        play(item("movies", "2002", "Noorderlicht").put("container_extension", "mkv").put("playback_position", 300000));
        until(this::playing);
        assertTrue(TestBackend.requested("GET web/stream/2002?token=tok&kind=movie&ext=remux"));
        idle(500);
        assertTrue(shows("5:00") && shows("10:00"));
        // One D-pad step back from 5:00 targets 4:30, before this stream's start, so the old
        // stream is stopped and requested again with resume_at=270.
        timeline().onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        until(() -> TestBackend.requests.toString().contains("resume_at=270"));
        // Only the old stream's stop has been posted so far.
        assertEquals(1, count("POST web/playback {\"action\":\"stop\""));
        until(this::playing);
        idle(500);
        assertTrue(shows("4:30") && shows("10:00"));
        button("Stoppen en sluiten").performClick();
        assertTrue(activity.isFinishing());
        // Stop and close posts the second stop.
        until(() -> count("POST web/playback {\"action\":\"stop\"") == 2);
    }

    @Test
    public void muteButtonSilencesAndRestoresTheSound() throws Exception {
        TestBackend.on("GET web/stream/2001", file(600));
        play(item("movies", "2001", "Film").put("container_extension", "mp4"));
        until(this::playing);
        ImageView mute = (ImageView) button("Geluid dempen");
        mute.performClick();
        assertEquals(0f, player().Z, 0f);
        // The icon is checked by the resource it was created from: silent mode when muted, silent
        // mode off after the second click.
        assertEquals(android.R.drawable.ic_lock_silent_mode, shadowOf(mute.getDrawable()).getCreatedFromResId());
        mute.performClick();
        assertEquals(1f, player().Z, 0f);
        assertEquals(android.R.drawable.ic_lock_silent_mode_off, shadowOf(mute.getDrawable()).getCreatedFromResId());
    }

    private AlertDialog openDialog(String button) {
        button(button).performClick();
        // Returns the latest AlertDialog Robolectric recorded, which the click is expected to have
        // opened.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> items(AlertDialog dialog) {
        List<String> labels = new ArrayList<>();
        for (CharSequence item : shadowOf(dialog).getItems()) labels.add(item.toString());
        return labels;
    }

    // The dialog lists the audio renditions with language and marker; a descriptive default is left once for the
    // regular track, and a track chosen in the dialog is selected.
    @Test
    public void audioDialogListsTracksAndLeavesDescriptiveAudioOnce() throws Exception {
        // The Dutch rendition is the default but describes video; the English one is a regular
        // track.
        String master = master("mp4a.40.2", "LANGUAGE=\"nl\",NAME=\"Nederlands\",DEFAULT=YES,CHARACTERISTICS=\"public.accessibility.describes-video\",URI=\"a\"",
                "LANGUAGE=\"en\",NAME=\"English\",URI=\"b\"");
        // Requests for media playlists carry part=; every other request gets the master.
        TestBackend.on("GET web/stream", (path, query, body) -> TestBackend.json(200, query.contains("part=") ? playlist(0, 6, 10, true) : master));
        play(item("movies", "2003", "Polderkoorts").put("container_extension", "m3u8"));
        until(this::playing);
        AlertDialog dialog = openDialog("Audiotrack kiezen");
        assertEquals(List.of("Nederlands (audiodescriptie)", "Engels - English (normaal)"), items(dialog));
        // The regular English track is checked instead of the descriptive default.
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(0);
        // After item 0 is chosen, the reopened dialog checks the descriptive track.
        assertEquals(0, openDialog("Audiotrack kiezen").getListView().getCheckedItemPosition());
    }

    // AC-3 audio on live restarts the stream once with the audiofix extension.
    @Test
    public void ac3OnLiveRestartsOnceWithAudiofix() throws Exception {
        String ac3 = master("ac-3", "LANGUAGE=\"nl\",NAME=\"Nederlands\",DEFAULT=YES,URI=\"a\"");
        String aac = master("mp4a.40.2", "LANGUAGE=\"nl\",NAME=\"Nederlands\",DEFAULT=YES,URI=\"a\"");
        TestBackend.Route media = live();
        // Media requests go to a live window; master requests advertise AC-3 unless ext=audiofix
        // is asked for, which gets AAC.
        TestBackend.on("GET web/stream", (path, query, body) -> query.contains("part=") ? media.handle(path, query, body)
                : TestBackend.json(200, query.contains("ext=audiofix") ? aac : ac3));
        play(item("live", "104", "Sport"));
        until(() -> "Beeld en geluid voorbereiden...".contentEquals(message().getText()));
        until(() -> TestBackend.requested("GET web/stream/104?token=tok&kind=live&ext=audiofix"));
        until(this::playing);
        idle(1000);
        // Media URLs use path x, so only the two master requests count here: the first and the
        // audiofix restart.
        assertEquals(2, count("GET web/stream/104"));
    }

    private String drawnCues() {
        // Picks the SubtitleView placed outside PlayerView, which is where the cues are expected
        // to be drawn.
        View view = find(v -> v instanceof SubtitleView && v.getParent() != null && !(v.getParent() instanceof PlayerView));
        // Draws that view on a 640×360 bitmap and joins the text that Robolectric's shadow canvas
        // recorded.
        Canvas canvas = new Canvas(Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) text.append(shadowOf(canvas).getDrawnTextEvent(i).text);
        return text.toString();
    }

    private static JSONObject track(String id, String label, String language, String url) throws Exception {
        // ready follows whether a URL is given, so a track without a file is not ready yet.
        return new JSONObject().put("id", id).put("label", label).put("language", language).put("url", url).put("ready", !url.isEmpty()).put("supported", true);
    }

    // The subtitle language is chosen by itself (not the SDH track), polled while preparing, its WebVTT cues drawn
    // at their times; "Uit" switches them off and a failed choice shows the server's message.
    @Test
    public void subtitlesChooseTheLanguagePollWhilePreparingAndDrawTheCues() throws Exception {
        String vtt = TestBackend.ROOT + "web/subtitle-file/nl.vtt";
        TestBackend.on("GET web/subtitle-file", 200, "WEBVTT\n\n00:00:10.000 --> 00:00:12.000\nHallo\n\n00:00:14.000 --> 00:00:16.000\nDag\n");
        AtomicInteger polls = new AtomicInteger();
        TestBackend.on("GET web/subtitles/2001", (path, query, body) -> {
            JSONObject answer = new JSONObject();
            // The first Dutch selection answers preparing and the second answers ready with the
            // file URL, so polls counts selection requests.
            if (query.contains("track=nl")) answer.put("selected", polls.incrementAndGet() < 2 ? new JSONObject().put("status", "preparing")
                    : new JSONObject().put("status", "ready").put("url", vtt).put("track", track("nl", "Nederlands", "nl", vtt)));
            // Choosing German fails with the server's message.
            if (query.contains("track=de")) answer.put("selected", new JSONObject().put("status", "failed").put("message", "Duitse ondertitels zijn er niet."));
            // The tracks are SDH and plain Dutch, German without a file, and a Dutch image track
            // marked unsupported, which the dialog leaves out.
            return TestBackend.json(200, answer.put("tracks", new JSONArray().put(track("nl-sdh", "Nederlands (SDH)", "nl", vtt))
                    .put(track("nl", "Nederlands", "nl", polls.get() >= 2 ? vtt : "")).put(track("de", "Duits", "de", ""))
                    .put(track("nl-pgs", "Beeld", "nl", "").put("supported", false))).toString());
        });
        TestBackend.on("GET web/stream/2001", file(600));
        // With subtitle_language nl the activity chooses the plain Dutch track over the SDH one.
        play(item("movies", "2001", "Film").put("container_extension", "mp4"), "subtitle_language", "nl");
        until(() -> polls.get() == 1);
        // Two fake seconds let the activity poll again; that poll answers ready and the file is
        // fetched.
        idle(2000);
        until(() -> TestBackend.requested("GET web/subtitle-file"));
        assertEquals(2, polls.get());
        // Cues run from 10 to 12 s and from 14 to 16 s, so 10.5 s shows Hallo, 13 s shows nothing
        // and 14.5 s shows Dag.
        playTo(10500);
        until(() -> "Hallo".equals(drawnCues()));
        playTo(13000);
        assertEquals("", drawnCues());
        playTo(14500);
        assertEquals("Dag", drawnCues());
        AlertDialog dialog = openDialog("Ondertitels: Nederlands");
        // German has no file yet and is listed as being prepared; the image track is absent.
        assertEquals(List.of("Uit", "Nederlands (SDH)", "Nederlands", "Duits voorbereiden..."), items(dialog));
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        // Item 0, "Uit", switches the cues off.
        shadowOf(dialog).clickOnItem(0);
        idle(200);
        assertEquals("", drawnCues());
        // Item 3 chooses German: the preparing message comes first, then the server's failure
        // message.
        shadowOf(openDialog("Ondertitels kiezen")).clickOnItem(3);
        assertEquals("Ondertitels worden voorbereid...", message().getText().toString());
        until(() -> "Duitse ondertitels zijn er niet.".contentEquals(message().getText()));
    }

    // The record button records the live segments into a file with its metadata; a recording without data is
    // dropped with its message.
    @Test
    public void recordingKeepsLiveSegmentsAndDropsAnEmptyOne() throws Exception {
        TestBackend.on("GET web/stream", live());
        play(item("live", "101", "Een"));
        View record = button("Opname starten of stoppen");
        // Recording starts before playback has begun; stopping at once finds no video data, and
        // the recording is dropped.
        record.performClick();
        assertEquals("Opname gestart.", message().getText().toString());
        record.performClick();
        assertEquals("De opname bevatte nog geen videodata.", message().getText().toString());
        until(this::playing);
        record.performClick();
        int segments = count("GET web/segment");
        // Recording during playback lasts two more segments, so the saved file is expected to hold
        // at least one segment's 2048 bytes.
        until(() -> count("GET web/segment") >= segments + 2);
        record.performClick();
        assertEquals("Opname lokaal bewaard.", message().getText().toString());
        // The saved item is read back through NativeRecordingStore as one recording with the
        // channel's title.
        List<NativeItem> saved = new NativeRecordingStore(activity).list();
        assertEquals(1, saved.size());
        assertEquals("recording", saved.get(0).kind);
        assertEquals("Een", saved.get(0).title);
        assertTrue(new File(Uri.parse(saved.get(0).directStreamUrl).getPath()).length() >= 2048);
    }

    private void channel(int key, String streamId) throws InterruptedException {
        key(key);
        // The current item changes as soon as the key is handled; the wait then needs its stream
        // request and playback.
        assertEquals(streamId, NativePlayerActivity.getCurrentItem(activity).streamId);
        until(() -> TestBackend.requested("GET web/stream/" + streamId) && playing());
    }

    // Channel and media keys move through queue_items and stop at its ends; a running recording stops first.
    @Test
    public void channelKeysMoveThroughTheQueueAndStopAtItsEnds() throws Exception {
        TestBackend.on("GET web/stream", live());
        JSONArray queue = new JSONArray().put(item("live", "101", "Een")).put(item("live", "102", "Twee")).put(item("live", "103", "Drie"));
        play(item("live", "102", "Twee"), "queue_items", queue.toString());
        until(this::playing);
        View record = button("Opname starten of stoppen");
        // A recording is running when channel up moves to 103. Afterwards the button is fully
        // opaque and the next click starts a new recording, so the change stopped the first.
        record.performClick();
        channel(KeyEvent.KEYCODE_CHANNEL_UP, "103");
        assertEquals(1f, record.getAlpha(), 0f);
        record.performClick();
        assertEquals("Opname gestart.", message().getText().toString());
        // At the end of the queue channel up stays on 103 without a new request, so 103 is fetched
        // once.
        channel(KeyEvent.KEYCODE_CHANNEL_UP, "103");
        assertEquals(1, count("GET web/stream/103"));
        channel(KeyEvent.KEYCODE_MEDIA_PREVIOUS, "102");
        channel(KeyEvent.KEYCODE_CHANNEL_DOWN, "101");
        // Channel down at 101 stays put, and 101 is fetched only once in the whole test.
        channel(KeyEvent.KEYCODE_CHANNEL_DOWN, "101");
        channel(KeyEvent.KEYCODE_MEDIA_NEXT, "102");
        assertEquals(1, count("GET web/stream/101"));
    }

    // Without queue_items the catalogue rows of the queue's kind, country and group are the queue.
    @Test
    public void withoutQueueItemsTheCatalogueRowsAreTheQueue() throws Exception {
        TestBackend.on("GET web/stream", live());
        // Three channels share group Top; the BE one falls outside queue_country NL.
        new NativeDatabase(RuntimeEnvironment.getApplication()).replaceFromResponse("live", new JSONObject().put("channels", new JSONArray()
                .put(new JSONObject().put("stream_id", 101).put("name", "Een").put("country_code", "NL").put("group", "Top").put("channel_number", 1))
                .put(new JSONObject().put("stream_id", 201).put("name", "BE Een").put("country_code", "BE").put("group", "Top").put("channel_number", 2))
                .put(new JSONObject().put("stream_id", 103).put("name", "Nieuws").put("country_code", "NL").put("group", "Top").put("channel_number", 3))));
        play(item("live", "101", "Een"), "queue_kind", "live", "queue_country", "NL", "queue_group", "Top");
        until(this::playing);
        // Channel up from 101 skips 201 and reaches 103, whose name then shows as the message.
        channel(KeyEvent.KEYCODE_CHANNEL_UP, "103");
        assertEquals("Nieuws", message().getText().toString());
    }

    private JSONArray episodes(int count) throws Exception {
        JSONArray episodes = new JSONArray();
        for (int n = 1; n <= count; n++) {
            // Ids are "500110" + n, which stays a seven-digit id only for n up to 9; each episode
            // gets a 60-s file route.
            episodes.put(item("series", "500110" + n, "Aflevering " + n).put("series_id", "5001").put("container_extension", "mp4"));
            TestBackend.on("GET web/stream/500110" + n, file(60));
        }
        return episodes;
    }

    // Near the end of an episode the panel offers the next one with the client settings' seconds and countdown;
    // the next plays by itself at the end, or at once with "Volgende aflevering".
    @Test
    public void postPlayCountsDownAndPlaysTheNextEpisode() throws Exception {
        // With 20 s shown and a 10-s countdown, a 60-s episode shows the panel from 40 s and the
        // countdown from 50 s.
        TestBackend.on("GET web/client-settings", 200, "{\"player_settings\":{\"playback\":{\"postPlayShowSeconds\":20,\"postPlayCountdownSeconds\":10}}}");
        JSONArray episodes = episodes(3);
        play(episodes.getJSONObject(0), "queue_items", episodes.toString());
        until(() -> playing() && TestBackend.requested("GET web/client-settings"));
        View next = button("Volgende aflevering");
        // The panel is the grandparent of the next button.
        View panel = (View) next.getParent().getParent();
        playTo(38500);
        assertFalse(panel.isShown());
        playTo(41000);
        assertTrue(panel.isShown() && shows("Aflevering 2"));
        TextView countdown = (TextView) find(v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("Volgende aflevering · "));
        assertFalse(countdown.isShown());
        playTo(51800);
        assertTrue(countdown.isShown());
        // At 51.8 s, 8.2 s remain, and the text rounds this up to 9 s.
        assertEquals("Volgende aflevering · 9 s", countdown.getText().toString());
        playTo(60000);
        until(() -> TestBackend.requested("GET web/stream/5001102") && playing());
        assertEquals("5001102", NativePlayerActivity.getCurrentItem(activity).streamId);
        // In episode 2 at 45 s the panel offers episode 3, and the click plays it at once.
        playTo(45000);
        assertTrue(panel.isShown() && shows("Aflevering 3"));
        next.performClick();
        until(() -> TestBackend.requested("GET web/stream/5001103") && playing());
    }

    // "Aflevering uitkijken" closes the panel and the episode then ends without playing the next one.
    @Test
    public void watchingTheEpisodeToTheEndKeepsTheNextOneFromStarting() throws Exception {
        TestBackend.on("GET web/client-settings", 200, "{}");
        JSONArray episodes = episodes(2);
        play(episodes.getJSONObject(0), "queue_items", episodes.toString());
        until(this::playing);
        playTo(41000);
        View watch = button("Aflevering uitkijken");
        assertTrue(watch.isShown());
        // Closing the panel cancels the automatic next episode, so the end shows the stopped
        // message and 5001102 is never requested.
        watch.performClick();
        assertFalse(watch.isShown());
        playTo(60000);
        idle(1000);
        assertEquals("De stream is gestopt.", message().getText().toString());
        assertFalse(TestBackend.requested("GET web/stream/5001102"));
    }

    private JSONObject lastPlayback() throws Exception {
        // Reads the JSON the activity saved under last_playback in the playback_progress
        // preferences.
        return new JSONObject(activity.getSharedPreferences("playback_progress", Context.MODE_PRIVATE).getString("last_playback", ""));
    }

    // Progress is saved on a change of item and on leave, finished from 95% of a complete stream; the next start
    // resumes at the saved position, and so does a return to the app.
    @Test
    public void progressIsSavedOnChangeAndLeaveAndResumedOnTheNextStart() throws Exception {
        TestBackend.on("GET web/client-settings", 200, "{}");
        JSONArray episodes = episodes(2);
        play(episodes.getJSONObject(0), "queue_items", episodes.toString());
        until(this::playing);
        // 57.5 of 60 s is about 95.8%, past 95%, so channel up saves the episode as finished.
        playTo(57500);
        key(KeyEvent.KEYCODE_CHANNEL_UP);
        JSONObject saved = lastPlayback();
        assertEquals("5001101", saved.getJSONObject("item").getString("stream_id"));
        assertTrue(saved.getBoolean("finished"));
        until(() -> TestBackend.requested("GET web/stream/5001102") && playing());
        playTo(30000);
        // Back saves position 30000 with duration 60000, not finished.
        key(KeyEvent.KEYCODE_BACK);
        saved = lastPlayback();
        assertEquals("5001102", saved.getJSONObject("item").getString("stream_id"));
        assertEquals(30000, saved.getLong("position"), 100);
        assertEquals(60000, saved.getLong("duration"));
        assertFalse(saved.getBoolean("finished"));
        // Starting again with the saved position as playback_position resumes there, within 500
        // ms.
        play(saved.getJSONObject("item").put("playback_position", saved.getLong("position")));
        until(this::playing);
        assertEquals(saved.getLong("position"), player().u(), 500);
        // Leaving the app and coming back plays on from where it stood, with the time running.
        playTo(40000);
        // A full lifecycle round trip keeps 40 s; 1.5 more fake seconds then show 0:41, so the
        // clock runs on.
        controller.pause().stop().restart().start().resume();
        until(this::playing);
        assertEquals(40000, player().u(), 500);
        idle(1500);
        assertTrue(shows("0:41"));
    }
}
