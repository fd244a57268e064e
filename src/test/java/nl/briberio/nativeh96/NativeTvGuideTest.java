/*
 * Exercises series pages, the programme guide and catch-up through NativeTvActivity under the
 * Dutch locale on a 960x540 dp screen, against TestBackend. setUp builds ten NL channels in group
 * Top, of which only NL Een has an archive. It adds one series with three episodes over two
 * seasons, and an EPG handler that gives every channel three programmes around the current time.
 * The hold latch lets a test keep NL Een's programme answer waiting inside the backend handler
 * while the activity goes on. Tests navigate by text, read the started player intent through
 * played(), and simulate the player's return with returnFromPlayer.
 */
package nl.briberio.nativeh96;

import static nl.briberio.nativeh96.TvScreen.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

// Series, the programme guide and catch-up, through the real NativeTvActivity against TestBackend.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "nl-w960dp-h540dp")
public class NativeTvGuideTest {
    /**
     * Season 1 holds episodes 311 and 312; season 2 holds 321.
     */
    private static final String EPISODES = "{\"episodes\":["
            + "{\"id\":\"311\",\"series_id\":\"31\",\"name\":\"Aflevering 1\",\"season_number\":1,\"episode_number\":1},"
            + "{\"id\":\"312\",\"series_id\":\"31\",\"name\":\"Aflevering 2\",\"season_number\":1,\"episode_number\":2},"
            + "{\"id\":\"321\",\"series_id\":\"31\",\"name\":\"Aflevering 3\",\"season_number\":2,\"episode_number\":1}]}";
    /**
     * Fixed when the test object is created, so setUp's programmes and the guide assertions share
     * one "now".
     */
    private final long now = System.currentTimeMillis() / 1000;
    private ActivityController<NativeTvActivity> controller;
    private NativeTvActivity activity;
    // While set, NL Een's programmes wait for it.
    private volatile CountDownLatch hold;

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        TestBackend.on("GET devices/", 200, "{\"status\":\"active\"}");
        TestBackend.on("POST web/session", 200, "{\"token\":\"tok\",\"expires_at\":\"2099-01-01T00:00:00Z\"}");
        TestBackend.on("POST web/preferences", 200, "{\"preferences\":{\"sync_revision\":2}}");
        TestBackend.on("GET web/client-settings", 200, "{}");
        // NL Een (1) has an archive; NL Twee (2) and NL 3 to NL 10 have none.
        JSONArray channels = new JSONArray();
        // Ten channels with stream ids 1 to 10; only id 1 has tv_archive set.
        for (int id = 1; id <= 10; id++) {
            channels.put(new JSONObject().put("stream_id", id).put("name", id == 1 ? "NL Een" : id == 2 ? "NL Twee" : "NL " + id)
                    .put("group", "Top").put("country_code", "NL").put("channel_number", id).put("tv_archive", id == 1 ? 1 : 0));
        }
        TestBackend.on("GET web/channels", 200, new JSONObject().put("channels", channels).toString());
        TestBackend.on("GET web/radio", 200, "{\"channels\":[]}");
        TestBackend.on("GET web/media", (path, query, body) -> TestBackend.json(200, query.contains("series")
                ? "{\"items\":[{\"series_id\":31,\"name\":\"Serie A\",\"group\":\"Netflix\"}]}" : "{\"items\":[]}"));
        TestBackend.on("GET web/series/31", 200, EPISODES);
        // Every channel: two past programmes (the older one without archive), one running now.
        TestBackend.on("GET web/epg/", (path, query, body) -> {
            // The channel id is the last segment of the request path.
            String id = path.substring(path.lastIndexOf('/') + 1);
            // Only channel 1 waits, and only while a latch is set, for at most 5 seconds.
            if ("1".equals(id) && hold != null) hold.await(5, TimeUnit.SECONDS);
            // Ochtend runs 1201 to 601 seconds ago, Nieuws 601 to 1 second ago (ten minutes,
            // archived only on channel 1), and Journaal from 1 second ago to ten minutes ahead.
            return TestBackend.json(200, new JSONObject().put("epg_listings", new JSONArray()
                    .put(listing("Ochtend " + id, now - 1201, now - 601, false))
                    .put(listing("Nieuws " + id, now - 601, now - 1, "1".equals(id)))
                    .put(listing("Journaal " + id, now - 1, now + 600, false))).toString());
        });
        preferences("{}");
    }

    private static JSONObject listing(String title, long start, long stop, boolean archive) throws Exception {
        // The start string is local "yyyy-MM-dd HH:mm:ss" from the same timestamp in milliseconds.
        return new JSONObject().put("title", title).put("description", "Over " + title).put("start_timestamp", start)
                .put("stop_timestamp", stop).put("start", String.format("%tF %<tT", start * 1000)).put("has_archive", archive);
    }

    private static void preferences(String bundle) {
        TestBackend.on("GET web/preferences", 200, "{\"sync_enabled\":true,\"provider_id\":\"p\",\"preferences\":{\"sync_revision\":1,"
                + "\"profiles\":[{\"id\":\"p1\",\"name\":\"Anna\"}],\"profile_data\":{\"p1\":" + bundle + "}}}");
    }

    // An activated box on Anna's home screen with the whole catalogue stored.
    private void startHome() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("native_tv", Context.MODE_PRIVATE).edit()
                .putString("device_id", "box").putString("activation_code", "CODE").putString("token", "old").commit();
        controller = Robolectric.buildActivity(NativeTvActivity.class).setup();
        activity = controller.get();
        click("Anna");
        // Waits until all ten channels and the series are stored.
        TestBackend.idleUntil(() -> activity.database.count("live") == 10 && activity.database.count("series") == 1, 10000);
    }

    private View root() {
        return TvScreen.root(activity);
    }

    // A card or programme by its description, anything else by its text.
    private View find(String text) {
        for (View view : views(root(), new ArrayList<>())) {
            if (text.equals(String.valueOf(view.getContentDescription())) || view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        }
        return null;
    }

    private void waitFor(String text) throws Exception {
        TestBackend.idleUntil(() -> find(text) != null, 10000);
    }

    private void click(String text) throws Exception {
        waitFor(text);
        find(text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void key(int code) {
        TvScreen.key(activity, code);
    }

    private String focused() {
        View focus = activity.getWindow().getDecorView().findFocus();
        // Falls back to the text when the focused view has no description; such a view must then
        // be a TextView.
        return focus == null ? null : focus.getContentDescription() != null ? focus.getContentDescription().toString() : ((TextView) focus).getText().toString();
    }

    private int requests(String prefix) {
        int count = 0;
        // Holds the request list's monitor while counting.
        synchronized (TestBackend.requests) {
            for (String request : TestBackend.requests) if (request.startsWith(prefix)) count++;
        }
        return count;
    }

    private JSONObject played() throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NativePlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Adds the queue_items extra to the item under "queue" so callers can check the queue too.
        return new JSONObject(intent.getStringExtra("item")).put("queue", intent.getStringExtra("queue_items"));
    }

    // Back from the player, which saved where it stopped.
    private void returnFromPlayer(JSONObject item, int position, int duration) throws Exception {
        // Stores the stop point the way the player does, then pauses and resumes so the activity
        // reads it.
        activity.getSharedPreferences("playback_progress", Context.MODE_PRIVATE).edit().putString("last_playback", new JSONObject().put("item", item)
                .put("position", position).put("duration", duration).put("finished", false).toString()).commit();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openSeries() throws Exception {
        click("Series");
        click("Netflix");
        click("Serie A");
        // "S2" appears only once the episodes have arrived and the season tabs are built.
        waitFor("S2");
    }

    private void mark(String episode, String action) throws Exception {
        // Long press opens the episode menu; the action is then clicked by its text.
        find(episode).performLongClick();
        click(action);
    }

    @Test
    public void seriesShowsSeasonsStartsThePlayerWithTheSeasonAsQueueAndContinues() throws Exception {
        startHome();
        openSeries();
        assertTrue(find("S1") != null && find("Aflevering 3") != null);
        // The part after " · " is the episode name, so only the button's action is compared.
        assertEquals("Begin met kijken", focused().replaceAll(" · .*", ""));
        click("Begin met kijken · Aflevering 1");
        JSONObject item = played();
        assertEquals("311", item.getString("stream_id"));
        JSONArray queue = new JSONArray(item.getString("queue"));
        // The queue holds season 1 only: 311 and 312, without season 2's 321.
        assertEquals(List.of("311", "312"), List.of(queue.getJSONObject(0).getString("stream_id"), queue.getJSONObject(1).getString("stream_id")));
        assertEquals(2, queue.length());

        // Stopped at 60000 of 1200000, so the episode is neither new nor finished.
        returnFromPlayer(item, 60000, 1200000);
        waitFor("Verder kijken · Aflevering 1");
        // After returning, focus lands on the episode that was played.
        assertEquals("Aflevering 1", focused());
    }

    @Test
    public void theButtonFollowsTheProgressAndEpisodesAreMarkedWatchedAndSynced() throws Exception {
        // Episode 311 is already finished, so the button offers the next episode.
        preferences("{\"watch_progress\":[[\"p:progress:series_episode:311\",{\"position\":1200000,\"duration\":1200000,\"finished\":true,\"updatedAt\":5}]]}");
        startHome();
        openSeries();
        waitFor("Volgende aflevering · Aflevering 2");
        mark("Aflevering 2", "Markeer als bekeken");
        waitFor("Volgende aflevering · Aflevering 3");
        // [^}]* keeps the match inside episode 312's own progress object.
        TestBackend.idleUntil(() -> TestBackend.lastSave().matches(".*progress:series_episode:312\",\\{[^}]*\"finished\":true.*"), 5000);
        mark("Aflevering 3", "Markeer als bekeken");
        waitFor("Alles bekeken");
        // With every episode watched, the button stays on screen but is disabled.
        assertFalse(find("Alles bekeken").isEnabled());
        mark("Aflevering 3", "Markeer als niet bekeken");
        waitFor("Volgende aflevering · Aflevering 3");
        // Unmarking saves episode 321 as not finished.
        TestBackend.idleUntil(() -> TestBackend.lastSave().matches(".*progress:series_episode:321\",\\{[^}]*\"finished\":false.*"), 5000);
    }

    @Test
    public void aSeriesAnswerShowsOnlyOnItsOwnPageAndAFailureSaysSo() throws Exception {
        // Holds the episodes answer until the test has left the series page.
        CountDownLatch answer = new CountDownLatch(1);
        TestBackend.on("GET web/series/31", (path, query, body) -> {
            answer.await(5, TimeUnit.SECONDS);
            return TestBackend.json(200, EPISODES);
        });
        startHome();
        click("Series");
        click("Netflix");
        click("Serie A");
        waitFor("Laden...");
        key(KeyEvent.KEYCODE_BACK);
        waitFor("Serie A");
        // The answer comes on the catalogue page; once the API is done, it has been handled.
        answer.countDown();
        TestBackend.idleUntilApiDone(activity.api);
        // The late answer is not drawn on the catalogue page.
        assertNull(find("S1"));
        assertTrue(find("Serie A") != null);

        TestBackend.on("GET web/series/31", 500, "{\"message\":\"Storing\"}");
        click("Serie A");
        // A failure shows the backend's message after the standard error text.
        waitFor("Er ging iets mis. Storing");
    }

    @Test
    public void guideShowsRowsOfTheDayMarksNowMovesWithTheRemoteAndPlaysLiveOrCatchUp() throws Exception {
        startHome();
        click("Gids / EPG");
        waitFor("Kies een land, categorie of je volledige zenderaanbod.");
        click("Nederland");
        waitFor("Journaal 2");
        // Today's request is day=0 with archive=1.
        assertTrue(TestBackend.requested("GET web/epg/1?archive=1&day=0&guide=1"));
        // The running programme is marked and focused, and the scroller shows now.
        assertEquals("Journaal 1", focused());
        // The running programme's text begins with its title, then "Nu ·" on a new line.
        assertTrue(((TextView) find("Journaal 1")).getText().toString().startsWith("Journaal 1\nNu \u00b7 "));
        HorizontalScrollView scroller = (HorizontalScrollView) views(root(), new ArrayList<>()).stream().filter(view -> view instanceof HorizontalScrollView).findFirst().get();
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        // One dp per 15 seconds since local midnight; at 12:00 that gives 43200 / 15 = 2880 dp.
        int x = activity.dp((int) ((now - midnight.getTimeInMillis() / 1000) / 15));
        // The scroller's visible window contains the current time.
        assertTrue(scroller.getScrollX() <= x && x < scroller.getScrollX() + scroller.getWidth());

        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Down moves to the next channel's running programme.
        assertEquals("Journaal 2", focused());
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        // Left from the running programme moves to the previous one on the same row.
        assertEquals("Nieuws 1", focused());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        JSONObject item = played();
        // A past programme with an archive plays as catch-up, lasting 600 seconds, that is 10
        // minutes.
        assertEquals(List.of("catchup", "1", 10), List.of(item.getString("kind"), item.getString("stream_id"), item.getInt("duration")));
        // The catch-up start is passed as "yyyy-MM-dd:HH-mm" of the programme's start.
        assertEquals(String.format("%tF:%<tH-%<tM", (now - 601) * 1000), item.getString("start"));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        item = played();
        // The running programme plays live instead.
        assertEquals(List.of("live", "1"), List.of(item.getString("kind"), item.getString("stream_id")));

        // Long press shows the programme's description in a dialog that "Sluiten" closes.
        find("Journaal 1").performLongClick();
        waitFor("Over Journaal 1");
        click("Sluiten");
        click("Gisteren");
        // Yesterday is day=1 with archive=1.
        TestBackend.idleUntil(() -> TestBackend.requested("GET web/epg/1?archive=1&day=1&guide=1"), 5000);
        click("Morgen");
        // Tomorrow is also day=1 but with archive=0, so the archive flag tells past from future.
        TestBackend.idleUntil(() -> TestBackend.requested("GET web/epg/1?archive=0&day=1&guide=1"), 5000);
    }

    @Test
    public void guideRowsLoadAsTheyScrollIntoViewAskingEachChannelOnce() throws Exception {
        // Set before start, so NL Een's first programme request is held.
        hold = new CountDownLatch(1);
        startHome();
        click("Gids / EPG");
        click("Nederland");
        waitFor("Journaal 2");
        // Channel 10 is not asked for while its row is below the visible area.
        assertFalse(TestBackend.requested("GET web/epg/10?"));
        // Another day shown while NL Een's answer is out: its new row waits for the same request.
        click("Vandaag");
        waitFor("Journaal 2");
        hold.countDown();
        waitFor("Journaal 1");
        // Both rows for NL Een were served by the one held request.
        assertEquals(1, requests("GET web/epg/1?"));

        find("Journaal 1").requestFocus();
        // Moving down brings each row into view, which loads it, and focus goes to that row's
        // running programme.
        for (int row = 2; row <= 10; row++) {
            waitFor("Journaal " + row);
            key(KeyEvent.KEYCODE_DPAD_DOWN);
            assertEquals("Journaal " + row, focused());
        }
    }

    @Test
    public void catchUpListsArchiveChannelsThenTheirPastProgrammesAndPlaysThem() throws Exception {
        startHome();
        click("TV Gemist");
        waitFor("Kies een land en bekijk beschikbare gemiste programma's.");
        click("Nederland");
        waitFor("NL Een");
        // Channels without an archive are not listed for catch-up.
        assertNull(find("NL Twee"));
        click("NL Een");
        waitFor("Programma's");
        // The catch-up list is requested with archive=1 and no day or guide parameters.
        assertTrue(TestBackend.requests.contains("GET web/epg/1?archive=1"));
        // Only archived past programmes are listed: not the running one, and not the older one
        // without archive.
        assertNull(find("Journaal 1"));
        assertNull(find("Ochtend 1"));
        click("Nieuws 1");
        JSONObject item = played();
        assertEquals(List.of("catchup", "1", 10), List.of(item.getString("kind"), item.getString("stream_id"), item.getInt("duration")));
        key(KeyEvent.KEYCODE_BACK);
        waitFor("NL Een");
        // Back from the player returns to the channel list with focus on the channel it came from.
        assertEquals("NL Een", focused());
    }
}
