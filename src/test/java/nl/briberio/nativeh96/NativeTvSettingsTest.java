/*
 * Runs the real NativeTvActivity under Robolectric against TestBackend's local HTTP server, whose
 * routes setUp fills with one profile, two channels and an update download that waits on a latch.
 * The helpers act like the remote: find locates the last view whose text or content description
 * matches, click climbs to a clickable or long-clickable ancestor, focuses it, clicks it and idles
 * the main looper. Background HTTP needs real time, so most steps wait with TestBackend.idleUntil
 * instead of a single idle. State is shared through the "native_tv" SharedPreferences,
 * TestBackend's static routes and request log, and the download latch. startHome must run before
 * any helper that reads activity.
 */
package nl.briberio.nativeh96;

import static nl.briberio.nativeh96.TvScreen.views;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Search, Mijn TV, recordings, the menu and header, and the app update, through the real NativeTvActivity.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "nl")
public class NativeTvSettingsTest {
    /**
     * The body the downloads route serves; the install test reads the file back through the
     * content URI and compares it with these bytes.
     */
    private static final byte[] APK = "PK stand-in package".getBytes(StandardCharsets.UTF_8);
    /**
     * Holds the download answer back for up to 5 seconds, so the install test can see the 0%
     * status before any bytes arrive. Once counted down it stays open.
     */
    private final CountDownLatch download = new CountDownLatch(1);
    private ActivityController<NativeTvActivity> controller;
    private NativeTvActivity activity;

    @Before
    public void setUp() {
        // TestBackend is static and outlives each test, so routes and the request log are cleared
        // before the new routes are set.
        TestBackend.reset();
        TestBackend.on("GET devices/", 200, "{\"status\":\"active\"}");
        TestBackend.on("POST web/session", 200, "{\"token\":\"tok\",\"expires_at\":\"2099-01-01T00:00:00Z\"}");
        TestBackend.on("POST web/preferences", 200, "{\"preferences\":{\"sync_revision\":2}}");
        // Two Dutch channels in different groups, so a search for "alfa" or "sport" each finds
        // exactly one of them.
        TestBackend.on("GET web/channels", 200, "{\"channels\":[{\"stream_id\":1,\"name\":\"NL Alfa\",\"group\":\"Top\",\"country_code\":\"NL\"},"
                + "{\"stream_id\":2,\"name\":\"NL Sport\",\"group\":\"Sport\",\"country_code\":\"NL\"}]}");
        TestBackend.on("GET web/radio", 200, "{\"channels\":[]}");
        TestBackend.on("GET web/media", 200, "{\"items\":[]}");
        // One profile, Anna, with one recent item (channel 1) and one favourite (channel 2). The
        // history test relies on these counts of 1.
        TestBackend.on("GET web/preferences", 200, "{\"sync_enabled\":true,\"provider_id\":\"p\",\"preferences\":{\"sync_revision\":1,"
                + "\"profiles\":[{\"id\":\"p1\",\"name\":\"Anna\"}],\"profile_data\":{\"p1\":{"
                + "\"recent_items\":[[\"p:recent:live:1\",{\"type\":\"live\",\"id\":\"1\",\"streamId\":\"1\",\"name\":\"NL Alfa\"}]],"
                + "\"favorites\":[\"p:live:2\"],\"favorite_items\":[[\"p:live:2\",{\"type\":\"live\",\"id\":\"2\",\"streamId\":\"2\",\"name\":\"NL Sport\"}]]}}}}");
        // Blocks on the latch. await gives up after 5 seconds, so a test that never counts down
        // still gets the body, only later.
        TestBackend.on("GET downloads/", (path, query, body) -> {
            download.await(5, TimeUnit.SECONDS);
            return new TestBackend.Answer(200, APK, Map.of());
        });
    }

    /**
     * Replaces the client-settings route. The tests offer 1003116 or 1003117 with the same version
     * name, which appears in the failure toast, and an empty url for the case that must not be
     * offered.
     */
    private static void offer(int versionCode, String url) {
        TestBackend.on("GET web/client-settings", 200, "{\"native_update\":{\"version_code\":" + versionCode + ",\"version_name\":\"1.3.117\",\"url\":\"" + url + "\"}}");
    }

    // A local recording of a channel, its metadata dated at the given time.
    private static void record(String title, long modified) throws Exception {
        // Records 2048 zero bytes as one segment of channel 1. stop() returns the recording, whose
        // directStreamUrl is a file URI to the .ts file.
        NativeRecordingStore store = new NativeRecordingStore(RuntimeEnvironment.getApplication());
        NativeItem channel = new NativeItem();
        channel.kind = "live";
        channel.streamId = "1";
        channel.title = title;
        store.start(channel);
        store.appendBytes("segment", new byte[2048], 0, 2048);
        File video = new File(Uri.parse(store.stop().directStreamUrl).getPath());
        // The sidecar .json next to the video gets the given modification time. The recordings
        // test expects the list sorted on it, newest first.
        new File(video.getParent(), video.getName().replace(".ts", ".json")).setLastModified(modified);
        // Keeps two recordings made back to back at least 2 ms apart.
        Thread.sleep(2);
    }

    private static SharedPreferences state() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("native_tv", Context.MODE_PRIVATE);
    }

    // An activated box started up to Anna's home screen, with the catalogue loaded.
    private void startHome() throws Exception {
        // A device id, activation code and token are written before the activity is built, so they
        // are in place when it starts.
        state().edit().putString("device_id", "box").putString("activation_code", "CODE").putString("token", "old").commit();
        controller = Robolectric.buildActivity(NativeTvActivity.class).setup();
        activity = controller.get();
        click("Anna");
        // Home counts as ready once the status line is empty, both live channels are in the
        // database and either the update dialog or the "Direct naar" home text shows.
        TestBackend.idleUntil(() -> status().isEmpty() && activity.database.count("live") == 2 && (dialog() != null || find("Direct naar") != null), 10000);
    }

    private static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts, so after one is dismissed root() falls back
        // to the activity's window.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View root() {
        return dialog() != null ? dialog().getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    // The last card (by description) or text on screen: a menu's entry before what is under it.
    private View find(String text) {
        View found = null;
        for (View view : views(root(), new ArrayList<>())) {
            // String.valueOf turns a missing description into "null". Every later match overwrites
            // found, so the last view in traversal order wins.
            if (text.equals(String.valueOf(view.getContentDescription())) || view instanceof TextView && ((TextView) view).getText().toString().equals(text)) found = view;
        }
        return found;
    }

    // As the remote does: the view (or the card around the text) takes the focus and is clicked.
    private void click(String text, boolean longClick) throws Exception {
        // Waits up to 10 seconds for the text, because screens fill in after background loads.
        TestBackend.idleUntil(() -> find(text) != null, 10000);
        View view = find(text);
        while (!(longClick ? view.isLongClickable() : view.isClickable())) view = (View) view.getParent();
        // Focus comes before the click, so code that acts on the focused view sees the same state
        // a remote would produce.
        view.requestFocus();
        if (longClick) view.performLongClick();
        else view.performClick();
        // Runs the work the click posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(String text) throws Exception {
        click(text, false);
    }

    private void key(int code) {
        TvScreen.key(activity, code);
    }

    private void choose(String entry) {
        // Uses the first ListView on screen, which is the single-choice list of the dialog that is
        // showing.
        ListView list = (ListView) views(root(), new ArrayList<>()).stream().filter(view -> view instanceof ListView).findFirst().get();
        // Clicks every entry equal to the text, so duplicate entries would each be clicked.
        for (int i = 0; i < list.getCount(); i++) if (entry.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void button(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String status() {
        // The status line is the header's second child. The tests expect it empty when idle and
        // showing download progress during an update.
        return ((TextView) activity.header.getChildAt(1)).getText().toString();
    }

    private List<String> cards() {
        List<String> titles = new ArrayList<>();
        // Only focusable views in the content area with a description count as cards, so header
        // buttons and plain labels are left out.
        for (View view : views(activity.content, new ArrayList<>())) if (view.isFocusable() && view.getContentDescription() != null) titles.add(view.getContentDescription().toString());
        return titles;
    }

    private String focused() {
        View focus = activity.getWindow().getDecorView().findFocus();
        // Gives "null" as text when the focused view has no description, and null when nothing has
        // focus.
        return focus == null ? null : String.valueOf(focus.getContentDescription());
    }

    private EditText field() {
        return (EditText) views(root(), new ArrayList<>()).stream().filter(view -> view instanceof EditText).findFirst().get();
    }

    private void search(String query) {
        field().setText(query);
        // The positive button submits the query. For a blank query the dialog stays open with an
        // error on the field.
        button(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void searchRefusesAnEmptyQueryShowsResultsOrNoneAndSearchesWhatIsSpoken() throws Exception {
        startHome();
        click("Zoeken");
        // Two spaces count as empty, so the dialog and its field error remain.
        search("  ");
        assertNotNull(dialog());
        assertNotNull(field().getError());
        search("alfa");
        TestBackend.idleUntil(() -> find("NL Alfa") != null, 5000);
        assertEquals(List.of("NL Alfa"), cards());
        click("Zoeken");
        search("xyz");
        TestBackend.idleUntil(() -> find("Nog geen onderdelen") != null, 5000);

        click("Inspreken");
        // The microphone button starts speech recognition for a result. The test answers it with
        // "sport" as the first heard phrase.
        Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        ArrayList<String> heard = new ArrayList<>(List.of("sport"));
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        TestBackend.idleUntil(() -> find("NL Sport") != null, 5000);
        assertEquals(List.of("NL Sport"), cards());
    }

    @Test
    public void mijnTvStoresEachChoiceSyncsItAndThePlayerAndTheTextsUseIt() throws Exception {
        startHome();
        click("Mijn TV");
        // Each Mijn TV entry shows its current value in its label. Choosing 720p stores "720"
        // under live_quality.
        click("Live TV-kwaliteit: Automatisch (aanbevolen)");
        choose("720p");
        assertEquals("720", state().getString("live_quality", ""));
        click("Standaard ondertiteling: Uit");
        choose("Engels");
        // A subtitle choice is saved to the backend as subtitle_preferences, and the focused
        // entry's label then shows the new value.
        TestBackend.idleUntil(() -> TestBackend.lastSave().contains("\"subtitle_preferences\":{\"default_language\":\"en\"}"), 5000);
        assertEquals("Standaard ondertiteling: Engels", ((TextView) activity.getWindow().getDecorView().findFocus()).getText().toString());

        click("Zoeken");
        search("alfa");
        click("NL Alfa");
        Intent player = shadowOf(activity).getNextStartedActivity();
        // The player intent carries both stored choices, so the choices reach playback.
        assertEquals(List.of("720", "en"), List.of(player.getStringExtra("live_quality"), player.getStringExtra("subtitle_language")));
        key(KeyEvent.KEYCODE_BACK);
        click("Taal van de app: Systeemtaal");
        choose("Engels");
        TestBackend.idleUntil(() -> TestBackend.lastSave().contains("\"interface_language\":\"en\""), 5000);
        // After the app language becomes English, the same screen shows its labels in English.
        assertNotNull(find("My TV"));
        assertNotNull(find("App language: English"));
    }

    @Test
    public void historyAndFavouritesAreClearedOnlyAfterConfirmation() throws Exception {
        startHome();
        click("Mijn TV");
        click("Geschiedenis wissen");
        // Cancelling leaves the single recent item in place.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, activity.preferences.recentCount());
        click("Geschiedenis wissen");
        button(DialogInterface.BUTTON_POSITIVE);
        // After confirming, the next preferences save carries an empty recent_items list, while
        // the favourite is still there.
        TestBackend.idleUntil(() -> TestBackend.lastSave().contains("\"recent_items\":[]"), 5000);
        assertEquals(1, activity.preferences.favoriteCount());
        click("Favorieten wissen");
        button(DialogInterface.BUTTON_POSITIVE);
        TestBackend.idleUntil(() -> TestBackend.lastSave().contains("\"favorite_items\":[]"), 5000);
    }

    @Test
    public void recordingsListNewestFirstPlayAndAreDeletedAfterConfirmation() throws Exception {
        // The older recording is made first, so the newest-first order comes from the metadata
        // time, not from when it was made.
        record("Oud", 1_600_000_000_000L);
        record("Nieuw", 1_700_000_000_000L);
        startHome();
        click("Opnames");
        assertEquals(List.of("Nieuw", "Oud"), cards());
        click("Nieuw");
        // The player gets the recording as JSON of kind "recording" whose direct_stream_url points
        // to a file on disk.
        JSONObject played = new JSONObject(shadowOf(activity).getNextStartedActivity().getStringExtra("item"));
        assertEquals("recording", played.getString("kind"));
        assertTrue(new File(Uri.parse(played.getString("direct_stream_url")).getPath()).isFile());

        // A long click on a recording asks to delete it; the negative button keeps it.
        click("Oud", true);
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("Nieuw", "Oud"), cards());
        click("Oud", true);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Nieuw"), cards());
        // The deletion also removes the recording from storage, not only from the screen.
        assertEquals(1, new NativeRecordingStore(activity).list().size());
    }

    @Test
    public void menuAndHeaderButtonsOpenScreensAndBackReturnsLevelByLevelToHome() throws Exception {
        startHome();
        // Waits until the Live TV card holds the focus before the menu key is pressed.
        TestBackend.idleUntil(() -> "Live TV".equals(focused()), 5000);
        key(KeyEvent.KEYCODE_MENU);
        assertNotNull(find("Kies waar je naartoe wilt."));
        assertEquals("Live TV", focused());
        // While the menu shows, focus stays on the Live TV card behind it and nothing inside
        // activity.root holds it.
        assertNull(activity.root.findFocus());
        click("Films");
        assertNull(find("Kies waar je naartoe wilt."));
        assertNotNull(find("Kies laatst bekeken content, een land, dienst of je favorieten."));
        key(KeyEvent.KEYCODE_BACK);
        assertNotNull(find("Direct naar"));
        assertEquals("Live TV", focused());

        click("Menu");
        assertNotNull(find("Kies waar je naartoe wilt."));
        key(KeyEvent.KEYCODE_BACK);
        assertNull(find("Kies waar je naartoe wilt."));
        assertNotNull(find("Direct naar"));
        // Clearing the log means requested() only sees what Vernieuwen sends: channels and the
        // series catalogue.
        TestBackend.requests.clear();
        click("Vernieuwen");
        TestBackend.idleUntil(() -> TestBackend.requested("GET web/channels") && TestBackend.requested("GET web/media?kind=series"), 5000);

        click("Live TV");
        click("Nederland");
        TestBackend.idleUntil(() -> find("Sport") != null, 5000);
        // Two backs go from the group list to the country list and then home. Only a third back,
        // on the home screen, finishes the activity.
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_BACK);
        assertNotNull(find("Direct naar"));
        assertFalse(activity.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewerBuildIsOfferedAtStartDownloadedWithProgressAndInstalledThroughTheFileProvider() throws Exception {
        // 1003117 is offered with a url, so the update dialog comes up at start.
        offer(1003117, TestBackend.ROOT + "downloads/u.apk");
        startHome();
        TestBackend.idleUntil(() -> dialog() != null, 5000);
        button(DialogInterface.BUTTON_POSITIVE);
        // The download is held by the latch, so progress still reads 0%.
        assertEquals("Update downloaden... 0%", status());
        download.countDown();
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The package is installed through a content URI from the app's file provider, named after
        // the version code, with read permission granted.
        assertEquals(List.of(Intent.ACTION_VIEW, "application/vnd.android.package-archive", "content://nl.briberio.nativeh96.updates/updates/update-1003117.apk"),
                List.of(install.getAction(), install.getType(), install.getData().toString()));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(APK, activity.getContentResolver().openInputStream(install.getData()).readAllBytes());
        // The status line is cleared again once the installer has been started.
        assertEquals("", status());
    }

    @Test
    public void onlyANewerBuildWithAUrlIsOfferedLaterSkipsItAtStartAndFailuresAreTold() throws Exception {
        // 1003116 is not offered at start, so startHome ends on the home screen without a dialog.
        offer(1003116, TestBackend.ROOT + "downloads/u.apk");
        startHome();
        click("Mijn TV");
        // A newer build without a url counts as no update.
        offer(1003117, "");
        click("Controleren op updates");
        TestBackend.idleUntil(() -> "Je hebt de nieuwste versie.".equals(ShadowToast.getTextOfLatestToast()), 5000);
        offer(1003117, TestBackend.ROOT + "downloads/u.apk");
        click("Controleren op updates");
        TestBackend.idleUntil(() -> dialog() != null, 5000);
        button(DialogInterface.BUTTON_NEGATIVE);

        // The activity is destroyed and a new one started with the same 1003117 offer still set,
        // testing that a declined build is not offered again at start.
        controller.pause().stop().destroy();
        startHome();
        // The download route is replaced after start-up, so the next download answers 404.
        TestBackend.on("GET downloads/", 404, "{\"message\":\"weg\"}");
        click("Mijn TV");
        click("Controleren op updates");
        TestBackend.idleUntil(() -> dialog() != null, 5000);
        // The declined dialog and this one are the only two shown, so the restart showed none at
        // start.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        button(DialogInterface.BUTTON_POSITIVE);
        // A failed download is told with the version name and the HTTP status, and no installer is
        // started.
        TestBackend.idleUntil(() -> "Update mislukt. 1.3.117: HTTP 404".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A failing update check shows the server's message in a toast.
        TestBackend.on("GET web/client-settings", 500, "{\"message\":\"storing\"}");
        click("Controleren op updates");
        TestBackend.idleUntil(() -> "Er ging iets mis. storing".equals(ShadowToast.getTextOfLatestToast()), 5000);
    }
}
