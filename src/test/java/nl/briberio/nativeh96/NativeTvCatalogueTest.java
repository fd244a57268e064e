/*
 * Exercises catalogue loading, the home screen, browsing with the remote, starting the player,
 * favourites and history through NativeTvActivity under the Dutch locale against TestBackend.
 * setUp registers answers for the status check, the session, saves, all four catalogue kinds and
 * the now-on-TV guide. Movies and series share one media route and are told apart by the query.
 * Each test overrides what it needs and then calls startHome, which seeds an activated box, builds
 * the activity under the kept controller and picks profile Anna. Cards are found by content
 * description and other views by text. activity.database.count reports the stored rows per kind,
 * and TestBackend.lastSave gives the last preferences body sent, which tests match to check what
 * was synced.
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
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

// Catalogue, home, browsing, playing, favourites and history, through the real NativeTvActivity against TestBackend.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "nl")
public class NativeTvCatalogueTest {
    /**
     * Five live channels: four in group Top (two NL, one BE, one AT) and one NL in Sport. Tests
     * rely on these counts: five live rows, three countries, and two channels in NL Top.
     */
    private static final String CHANNELS = "{\"channels\":["
            + "{\"stream_id\":1,\"name\":\"NL Zeta\",\"group\":\"Top\",\"country_code\":\"NL\",\"channel_number\":1,\"badges\":[\"HD\"]},"
            + "{\"stream_id\":2,\"name\":\"NL Alfa\",\"group\":\"Top\",\"country_code\":\"NL\",\"channel_number\":2},"
            + "{\"stream_id\":3,\"name\":\"NL Sport\",\"group\":\"Sport\",\"country_code\":\"NL\",\"channel_number\":3},"
            + "{\"stream_id\":4,\"name\":\"BE Een\",\"group\":\"Top\",\"country_code\":\"BE\",\"channel_number\":4},"
            + "{\"stream_id\":5,\"name\":\"AT Eins\",\"group\":\"Top\",\"country_code\":\"AT\",\"channel_number\":5}]}";
    /**
     * Kept so tests can pause, stop, destroy or restart the same activity.
     */
    private ActivityController<NativeTvActivity> controller;
    private NativeTvActivity activity;

    @Before
    public void setUp() {
        TestBackend.reset();
        TestBackend.on("GET devices/", 200, "{\"status\":\"active\"}");
        TestBackend.on("POST web/session", 200, "{\"token\":\"tok\",\"expires_at\":\"2099-01-01T00:00:00Z\"}");
        TestBackend.on("POST web/preferences", 200, "{\"preferences\":{\"sync_revision\":2}}");
        TestBackend.on("GET web/channels", 200, CHANNELS);
        TestBackend.on("GET web/radio", 200, "{\"channels\":[{\"stream_id\":9,\"name\":\"Radio Een\",\"country_code\":\"NL\"}]}");
        // A query containing "movies" gets Film A; any other query gets Serie A. Both are in group
        // Netflix.
        TestBackend.on("GET web/media", (path, query, body) -> TestBackend.json(200, query.contains("movies")
                ? "{\"items\":[{\"stream_id\":21,\"name\":\"Film A\",\"group\":\"Netflix\"}]}"
                : "{\"items\":[{\"series_id\":31,\"name\":\"Serie A\",\"group\":\"Netflix\"}]}"));
        // Now in epoch seconds, matching the guide's timestamps.
        long now = System.currentTimeMillis() / 1000;
        // Channel 1's programme runs from ten minutes ago to ten minutes ahead, so "Journaal"
        // counts as on now.
        TestBackend.on("POST web/epg-current", 200, "{\"programmes\":{\"1\":{\"title\":\"Journaal\",\"start_timestamp\":" + (now - 600) + ",\"stop_timestamp\":" + (now + 600) + "}}}");
        preferences("{}");
    }

    // The backend's preferences: profile Anna (p1) with the given bundle.
    private static void preferences(String bundle) {
        // Preferences at revision 1 with a single profile Anna (p1); the bundle becomes her
        // profile data, e.g. preferences("{}") leaves her with none.
        TestBackend.on("GET web/preferences", 200, "{\"sync_enabled\":true,\"provider_id\":\"p\",\"preferences\":{\"sync_revision\":1,"
                + "\"profiles\":[{\"id\":\"p1\",\"name\":\"Anna\"}],\"profile_data\":{\"p1\":" + bundle + "}}}");
    }

    private static SharedPreferences state() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("native_tv", Context.MODE_PRIVATE);
    }

    // An activated box (with this activation code) started up to Anna's home screen.
    private void startHome(String code) throws Exception {
        // The activation code is a parameter because a different code on a later start must clear
        // the stored catalogue.
        state().edit().putString("device_id", "box").putString("activation_code", code).putString("token", "old").commit();
        controller = Robolectric.buildActivity(NativeTvActivity.class).setup();
        activity = controller.get();
        click("Anna");
        // "Direct naar" appears once Anna's home screen is built.
        waitFor("Direct naar");
    }

    private View root() {
        return TvScreen.root(activity);
    }

    // A card by its description, anything else by its text.
    private View find(String text) {
        for (View view : views(root(), new ArrayList<>())) {
            // The content description is checked first so cards match by title; String.valueOf
            // turns a missing description into "null".
            if (text.equals(String.valueOf(view.getContentDescription())) || view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        }
        return null;
    }

    private void waitFor(String text) throws Exception {
        TestBackend.idleUntil(() -> find(text) != null, 10000);
    }

    private void click(String text) throws Exception {
        // Waits first, so clicks can target views that arrive with a later backend answer.
        waitFor(text);
        find(text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void longClick(String text) throws Exception {
        waitFor(text);
        find(text).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void key(int code) {
        TvScreen.key(activity, code);
    }

    // The titles of the cards on screen, in order.
    private List<String> cards() {
        List<String> titles = new ArrayList<>();
        // A card here is any focusable view with a content description; tree order stands in for
        // screen order.
        for (View view : views(root(), new ArrayList<>())) if (view.isFocusable() && view.getContentDescription() != null) titles.add(view.getContentDescription().toString());
        return titles;
    }

    private String status() {
        // The status line is the header's second child; it is empty when there is nothing to
        // report.
        return ((TextView) activity.header.getChildAt(1)).getText().toString();
    }

    private String focused() {
        View focus = activity.getWindow().getDecorView().findFocus();
        // Gives "null" when the focused view has no description, and null when nothing has focus.
        return focus == null ? null : String.valueOf(focus.getContentDescription());
    }

    @Test
    public void firstStartLoadsEveryKindCountingThemAndShowsErrorsUntilRefreshed() throws Exception {
        // Holds the movies request so the load stays at three of four kinds.
        CountDownLatch films = new CountDownLatch(1);
        TestBackend.on("GET web/media", (path, query, body) -> {
            if (query.contains("movies")) films.await(5, TimeUnit.SECONDS);
            // Movies then fail with HTTP 500; the other kinds answer with empty lists.
            return TestBackend.json(query.contains("movies") ? 500 : 200, "{\"items\":[]}");
        });
        startHome("CODE");
        // Three kinds are done while the movies request is still held.
        waitFor("Laden... 3/4");
        films.countDown();
        TestBackend.idleUntil(() -> status().startsWith("Er ging iets mis. Films: Aanbod ophalen mislukt (HTTP 500)"), 10000);
        // The failure of one kind keeps the five live rows that did arrive.
        assertEquals(5, activity.database.count("live"));
        assertEquals(0, activity.database.count("movies"));

        // Movies now succeed, so a refresh stores the film and clears the error status.
        TestBackend.on("GET web/media", 200, "{\"items\":[{\"stream_id\":21,\"name\":\"Film A\"}]}");
        click("Aanbod vernieuwen");
        TestBackend.idleUntil(() -> activity.database.count("movies") == 1 && status().isEmpty(), 10000);
    }

    @Test
    public void laterStartsKeepStoredRowsRefetchOnlyEmptyKindsAndAnotherActivationClearsThem() throws Exception {
        // With no radio channels, the first start stores 5 live + 1 movie + 1 series = 7 rows and
        // leaves radio empty.
        TestBackend.on("GET web/radio", 200, "{\"channels\":[]}");
        startHome("CODE");
        TestBackend.idleUntil(() -> activity.database.count("live") + activity.database.count("movies") + activity.database.count("series") == 7 && status().isEmpty(), 10000);
        // The first activity is fully destroyed before the second start.
        controller.pause().stop().destroy();
        TestBackend.requests.clear();
        TestBackend.on("GET web/radio", 200, "{\"channels\":[{\"stream_id\":9,\"name\":\"Radio Een\"}]}");
        startHome("CODE");
        TestBackend.idleUntil(() -> activity.database.count("radio") == 1, 10000);
        // The second start with the same code refetches only the empty radio kind; channels and
        // media are not requested again.
        assertFalse(TestBackend.requested("GET web/channels") || TestBackend.requested("GET web/media"));

        TestBackend.on("GET web/channels", 200, "{\"channels\":[{\"stream_id\":7,\"name\":\"Nieuw\",\"country_code\":\"NL\"}]}");
        controller.pause().stop().destroy();
        // A different activation code clears the stored rows, so live holds only the one newly
        // fetched channel.
        startHome("OTHER");
        TestBackend.idleUntil(() -> activity.database.count("live") == 1, 10000);
    }

    @Test
    public void homeShowsGreetingLinksHistoryFavouritesAndNowOnTvAndSavesItsChoices() throws Exception {
        String film = "{\"type\":\"movie\",\"id\":\"21\",\"streamId\":\"21\",\"name\":\"Film A\",\"updatedAt\":3}";
        // Recent items carry updatedAt 3, 2 and 1. Film A is halfway, at 600000 of 1200000, and
        // Film B is a favourite.
        preferences("{\"recent_items\":[[\"p:recent:movies:21\"," + film + "],"
                + "[\"p:recent:live:1\",{\"type\":\"live\",\"id\":\"1\",\"streamId\":\"1\",\"name\":\"NL Zeta\",\"updatedAt\":2}],"
                + "[\"p:recent:radio:9\",{\"type\":\"radio\",\"id\":\"9\",\"streamId\":\"9\",\"name\":\"Radio Een\",\"updatedAt\":1}]],"
                + "\"watch_progress\":[[\"p:progress:movies:21\",{\"position\":600000,\"duration\":1200000,\"updatedAt\":3}]],"
                + "\"favorites\":[\"p:movies:22\"],\"favorite_items\":[[\"p:movies:22\",{\"type\":\"movie\",\"id\":\"22\",\"streamId\":\"22\",\"name\":\"Film B\"}]]}");
        startHome("CODE");
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Greeting by local hour: before 6 night, before 12 morning, before 18 afternoon,
        // otherwise evening; at 14:00 it reads "Goedemiddag, Anna".
        assertTrue(find((hour < 6 ? "Goedenacht" : hour < 12 ? "Goedemorgen" : hour < 18 ? "Goedemiddag" : "Goedenavond") + ", Anna") != null);
        for (String link : new String[]{"Live TV", "Gids / EPG", "TV Gemist", "Films", "Series", "Radio", "Favorieten", "Mijn TV", "Zoeken"}) assertTrue(link, find(link) != null);
        // No recordings link is offered.
        assertNull(find("Opnames"));
        // Waits for the now-on-TV guide answer before checking the home sections.
        waitFor("Journaal");
        for (String text : new String[]{"Nu op TV", "Verder kijken", "Laatst bekeken", "Laatst geluisterd", "Radio Een", "Film B"}) assertTrue(text, find(text) != null);
        // After the first nine cards the sections follow in order: now on TV (NL Zeta), continue
        // watching (Film A), last watched (NL Zeta), last listened (Radio Een) and favourites
        // (Film B).
        assertEquals(List.of("NL Zeta", "Film A", "NL Zeta", "Radio Een", "Film B"), cards().subList(9, 14));

        click("Thuis aanpassen");
        ListView modes = (ListView) views(root(), new ArrayList<>()).stream().filter(view -> view instanceof ListView).findFirst().get();
        // The first mode in the list turns now-on-TV off, as the saved "now_mode":"off" shows.
        modes.performItemClick(null, 0, 0);
        ((CheckBox) find("Laatst geluisterd")).setChecked(false);
        click("Opslaan");
        waitFor("Verder kijken");
        // After saving, now-on-TV and the radio section are gone while continue watching stays.
        assertNull(find("Nu op TV"));
        assertNull(find("Radio Een"));
        // The saved home choices keep all other sections on.
        TestBackend.idleUntil(() -> TestBackend.lastSave().contains("\"home_preferences\":{\"quick_links\":true,\"recent_watched\":true,\"recent_radio\":false,\"favorites\":true,\"now_mode\":\"off\"}"), 5000);
    }

    @Test
    public void remoteBrowsesCountriesGroupsAndItemsFavouritesFirstAndBackAgain() throws Exception {
        // The country BE and the group Top are filter favourites.
        preferences("{\"filter_favorites\":[\"x:filter:live-country:BE\",\"x:filter:live-group:Top\"]}");
        startHome("CODE");
        TestBackend.idleUntil(() -> activity.database.count("live") == 5, 10000);
        click("Live TV");
        waitFor("Kies een land en daarna een zender.");
        waitFor("Volledige lijst");
        // The favourite country comes first, the other countries follow by Dutch name, and the
        // full list comes last.
        assertEquals(List.of("België", "Nederland", "Oostenrijk", "Volledige lijst"), cards());
        assertEquals("België", focused());
        find("Nederland").requestFocus();
        // DPAD_CENTER opens the focused card, as a remote would.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("Kies een categorie.");
        waitFor("Volledige lijst");
        // The favourite group Top again comes before Sport.
        assertEquals(List.of("Top", "Sport", "Volledige lijst"), cards());
        // The Top card's third child shows its channel count: NL Zeta and NL Alfa.
        assertEquals("2", ((TextView) ((ViewGroup) find("Top")).getChildAt(2)).getText().toString());
        click("Top");
        waitFor("NL Alfa");
        // Channels follow channel number (1, 2), not name.
        assertEquals(List.of("NL Zeta", "NL Alfa"), cards());
        key(KeyEvent.KEYCODE_BACK);
        // The focus comes back on the card the remote came from once the level is rebuilt.
        TestBackend.idleUntil(() -> "Top".equals(focused()), 5000);
        key(KeyEvent.KEYCODE_BACK);
        TestBackend.idleUntil(() -> "Nederland".equals(focused()), 5000);

        longClick("België");
        // Long press removes the favourite, so the card's favourite mark is hidden.
        assertEquals(View.GONE, find("België").findViewWithTag(NativeCardAdapter.MARK).getVisibility());
        TestBackend.idleUntil(() -> TestBackend.lastSave().contains("\"filter_favorites\":[\"x:filter:live-group:Top\"]"), 5000);
        // Back from the country level returns to the home screen.
        key(KeyEvent.KEYCODE_BACK);
        waitFor("Direct naar");
    }

    @Test
    public void choosingAnItemStartsThePlayerWhoseReturnGoesIntoHistoryAndProgress() throws Exception {
        // The subtitle language is passed on to the player.
        preferences("{\"subtitle_preferences\":{\"default_language\":\"en\"}}");
        startHome("CODE");
        TestBackend.idleUntil(() -> activity.database.count("movies") == 1, 10000);
        click("Films");
        click("Netflix");
        click("Film A");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NativePlayerActivity.class.getName(), intent.getComponent().getClassName());
        JSONObject item = new JSONObject(intent.getStringExtra("item"));
        assertEquals("21", item.getString("stream_id"));
        assertEquals("tok", intent.getStringExtra("token"));
        assertEquals("CODE", intent.getStringExtra("activation_code"));
        // The queue extras: movies, no country, group Netflix, subtitle "en", no interface
        // language and live quality "auto".
        assertEquals(List.of("movies", "", "Netflix", "en", "", "auto"), List.of(intent.getStringExtra("queue_kind"), intent.getStringExtra("queue_country"),
                intent.getStringExtra("queue_group"), intent.getStringExtra("subtitle_language"), intent.getStringExtra("interface_language"), intent.getStringExtra("live_quality")));

        SharedPreferences progress = activity.getSharedPreferences("playback_progress", Context.MODE_PRIVATE);
        // Writes what the player leaves behind: stopped at 60000 of 120000 and not finished.
        progress.edit().putString("last_playback", new JSONObject().put("item", item).put("position", 60000).put("duration", 120000).put("finished", false).toString()).commit();
        // Running the activity through restart makes it pick up that record.
        controller.pause().stop().restart().start().resume();
        TestBackend.idleUntil(() -> TestBackend.lastSave().contains("\"position\":60000"), 5000);
        // The record is synced as progress and then removed, so it is processed only once.
        assertFalse(progress.contains("last_playback"));
        click("Thuis");
        waitFor("Verder kijken");
        click("Film A");
        // The one-item queue array is unwrapped by stripping its brackets to parse the lone item;
        // this works only for a single item.
        JSONObject queued = new JSONObject(shadowOf(activity).getNextStartedActivity().getStringExtra("queue_items").replaceAll("^\\[|\\]$", ""));
        // Playing from continue watching resumes at the saved 60000.
        assertEquals(60000, queued.getInt("playback_position"));
    }

    @Test
    public void longPressTogglesFavouritesThatTheFavouritesScreenLists() throws Exception {
        startHome("CODE");
        TestBackend.idleUntil(() -> activity.database.count("live") == 5, 10000);
        click("Favorieten");
        // The favourites screen starts empty.
        waitFor("Nog geen favorieten");
        key(KeyEvent.KEYCODE_BACK);
        click("Live TV");
        click("Volledige lijst");
        longClick("NL Alfa");
        assertEquals(View.VISIBLE, find("NL Alfa").findViewWithTag(NativeCardAdapter.MARK).getVisibility());
        // The new favourite is saved under key p:live:2, the second channel's stream id.
        TestBackend.idleUntil(() -> TestBackend.lastSave().contains("\"favorite_items\":[[\"p:live:2\""), 5000);

        click("Thuis");
        click("Favorieten");
        waitFor("NL Alfa");
        // Long press on the favourites screen removes the item at once and saves an empty list.
        longClick("NL Alfa");
        assertNull(find("NL Alfa"));
        TestBackend.idleUntil(() -> TestBackend.lastSave().contains("\"favorite_items\":[]"), 5000);
    }
}
