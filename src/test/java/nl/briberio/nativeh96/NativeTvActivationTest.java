/*
 * Drives NativeTvActivity in Robolectric under the Dutch locale against TestBackend, checking
 * device activation, session start, preference sync and the profile screens by the texts they
 * show. Each test starts from the canned answers set in setUp. Where the box should already be
 * activated, it seeds the "native_tv" shared preferences that the activity reads. It then builds
 * the activity and waits until an expected text appears, because screens change only after backend
 * answers come back. The helpers find views by exact text anywhere in the view tree, click them,
 * and idle the main looper so each click's effects land before the next assertion.
 */
package nl.briberio.nativeh96;

import static nl.briberio.nativeh96.TvScreen.root;
import static nl.briberio.nativeh96.TvScreen.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Activation, preferences sync and profiles, through the real NativeTvActivity against TestBackend.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "nl")
public class NativeTvActivationTest {
    /**
     * A session answer with token "tok" and an expiry far in the future; tests check that "tok"
     * replaces the stored token "old".
     */
    private static final String SESSION = "{\"token\":\"tok\",\"expires_at\":\"2099-01-01T00:00:00Z\"}";

    @Before
    public void setUp() {
        // Every test starts with a successful preferences save that acknowledges revision 4, which
        // the save test relies on when it checks the revision sent by its next save.
        TestBackend.reset();
        TestBackend.on("POST web/preferences", 200, "{\"preferences\":{\"sync_revision\":4}}");
    }

    private static SharedPreferences state() {
        // The same file the activity keeps its state in; mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("native_tv", 0);
    }

    /**
     * Wraps a preferences object in the backend's answer shape with sync enabled; the local copy
     * is stored in the same shape, e.g. answer("{}") gives
     * {"sync_enabled":true,"provider_id":"p","preferences":{}}.
     */
    private static String answer(String preferences) {
        return "{\"sync_enabled\":true,\"provider_id\":\"p\",\"preferences\":" + preferences + "}";
    }

    // A box activated before, with a local copy of its preferences; the backend confirms its code.
    private static NativeTvActivity startActivated(String localPreferences, boolean unsynced) throws Exception {
        // "Wie kijkt er?" is the Dutch profile chooser heading; only the language test needs a
        // different one.
        return startActivated(localPreferences, unsynced, "Wie kijkt er?");
    }

    private static NativeTvActivity startActivated(String localPreferences, boolean unsynced, String heading) throws Exception {
        // Seeds a known device id, activation code, a stale token, the local preferences copy and
        // the unsynced flag; commit() writes synchronously, so the activity sees all of it when it
        // is created.
        state().edit().putString("device_id", "box").putString("activation_code", "CODE").putString("token", "old")
                .putString("preferences", answer(localPreferences)).putBoolean("unsynced", unsynced).commit();
        // The status check finds the code active and the session succeeds; each test registers its
        // own answer for loading the preferences.
        TestBackend.on("GET devices/", 200, "{\"status\":\"active\"}");
        TestBackend.on("POST web/session", 200, SESSION);
        NativeTvActivity activity = Robolectric.buildActivity(NativeTvActivity.class).setup().get();
        // Returns only once the chooser is built from whichever preferences copy the activity
        // settled on.
        waitFor(activity, heading);
        return activity;
    }

    /**
     * Matches any TextView subclass, including buttons, check boxes and edit fields, on its whole
     * text; returns null when nothing matches, so callers test it against null.
     */
    private static View find(Activity activity, String text) {
        for (View view : views(root(activity), new ArrayList<>())) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        }
        return null;
    }

    private static void waitFor(Activity activity, String text) throws Exception {
        // Screens appear only after asynchronous backend answers, so this keeps idling through
        // TestBackend.idleUntil until the text shows up, with a limit of 10000.
        TestBackend.idleUntil(() -> find(activity, text) != null, 10000);
    }

    private static void click(Activity activity, String text) {
        // Does not wait: the text must already be on screen, or find returns null and the click
        // fails the test with a NullPointerException.
        find(activity, text).performClick();
        // Runs the main-looper tasks the click posted, so the next screen is built before the test
        // looks at it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Index counts EditText views in tree order; in the editor test, 0 is the name field and 1 the
     * pin field.
     */
    private static EditText field(Activity activity, int index) {
        List<View> fields = new ArrayList<>();
        for (View view : views(root(activity), new ArrayList<>())) if (view instanceof EditText) fields.add(view);
        return (EditText) fields.get(index);
    }

    private static void waitForToast(String text) throws Exception {
        // Only the most recent toast is compared, so a later toast hides an earlier one.
        TestBackend.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void firstStartShowsCodeKeepsPollingUntilLinkedAndNextStartGoesStraightOn() throws Exception {
        // Counts status polls, so the test can check that polling stops once the code is linked.
        AtomicInteger polls = new AtomicInteger();
        // A pending registration makes the activity show its code and start polling.
        TestBackend.on("POST devices/register", 201, "{\"status\":\"pending\"}");
        // The first poll fails, the second finds the code linked.
        TestBackend.on("GET devices/", (path, query, body) ->
                TestBackend.json(polls.incrementAndGet() == 1 ? 500 : 200, "{\"status\":\"active\"}"));
        TestBackend.on("POST web/session", 200, SESSION);
        TestBackend.on("GET web/preferences", 200, answer("{}"));
        NativeTvActivity activity = Robolectric.buildActivity(NativeTvActivity.class).setup().get();
        // The activation code is generated by the app and stored before it is shown, so the test
        // reads it back from the state file.
        String code = state().getString("activation_code", "");
        // Right after setup, before any poll succeeds, the code screen shows a heading, the code
        // itself and the waiting text.
        assertTrue(find(activity, "Activeer deze TV-box") != null && find(activity, code) != null && find(activity, "Wachten op activatie...") != null);
        // Without profiles the chooser offers the default one.
        waitFor(activity, "Profiel");
        // Two polls exactly: the failing one, which did not stop polling, and the one that found
        // the code active; none follow activation.
        assertEquals(2, polls.get());
        // The expected body stops after the activation code, so any further fields in the
        // registration body don't affect the match.
        assertTrue(TestBackend.requested("POST devices/register {\"device_id\":\"" + state().getString("device_id", "") + "\",\"activation_code\":\"" + code + "\""));
        assertTrue(TestBackend.requested("POST web/session {\"code\":\"" + code + "\"}"));
        // The session token from the backend replaces whatever token was stored.
        assertEquals("tok", state().getString("token", ""));

        // Clearing the log leaves only the second start's requests to check; with a stored code it
        // goes straight to the chooser without registering again.
        TestBackend.requests.clear();
        waitFor(Robolectric.buildActivity(NativeTvActivity.class).setup().get(), "Wie kijkt er?");
        assertFalse(TestBackend.requested("POST devices/register"));
    }

    @Test
    public void blockedDeviceShowsServerMessageAndStopsPolling() throws Exception {
        AtomicInteger polls = new AtomicInteger();
        TestBackend.on("POST devices/register", 201, "{\"status\":\"pending\"}");
        // Every poll answers 403 with a blocked status and a message, which the activity must show
        // as is.
        TestBackend.on("GET devices/", (path, query, body) -> {
            polls.incrementAndGet();
            return TestBackend.json(403, "{\"status\":\"blocked\",\"message\":\"Dit apparaat is geblokkeerd.\"}");
        });
        NativeTvActivity activity = Robolectric.buildActivity(NativeTvActivity.class).setup().get();
        waitFor(activity, "Dit apparaat is geblokkeerd.");
        // Past the poll interval a second poll would have been sent; once the API is done it would have been counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TestBackend.idleUntilApiDone(activity.api);
        // One poll in all shows that the blocked answer ended polling.
        assertEquals(1, polls.get());
    }

    @Test
    public void failedLoadStartsWithLocalCopy() throws Exception {
        // Loading the remote preferences fails, so the chooser can only come from the local copy,
        // which holds profile Oma.
        TestBackend.on("GET web/preferences", 500, "{}");
        NativeTvActivity activity = startActivated("{\"profiles\":[{\"id\":\"p1\",\"name\":\"Oma\"}]}", false);
        assertTrue(find(activity, "Oma") != null);
    }

    @Test
    public void refusedSessionShowsServerMessageAndOpensNothing() throws Exception {
        // Unlike startActivated, no unsynced flag is stored here.
        state().edit().putString("device_id", "box").putString("activation_code", "CODE").putString("token", "old")
                .putString("preferences", answer("{\"profiles\":[{\"id\":\"p1\",\"name\":\"Oma\"}]}")).commit();
        TestBackend.on("GET devices/", 200, "{\"status\":\"active\"}");
        // The session is refused with a code and a Dutch message that the screen must show
        // verbatim.
        TestBackend.on("POST web/session", 403, "{\"code\":\"subscription_expired\",\"message\":\"Abonnement verlopen.\"}");
        NativeTvActivity activity = Robolectric.buildActivity(NativeTvActivity.class).setup().get();
        waitFor(activity, "Abonnement verlopen.");
        // After a refused session no profile chooser is built and the preferences are never
        // fetched.
        assertTrue(find(activity, "Oma") == null && !TestBackend.requested("GET web/preferences"));
    }

    @Test
    public void unsyncedLocalCopyWinsTakesNewerRemoteProgressAndIsSaved() throws Exception {
        // Template for a progress entry; the two %d are position and updatedAt, and the closing
        // brace is left off so the profiles can be appended.
        String progress = "{\"profile_data\":{\"p1\":{\"watch_progress\":[[\"k\",{\"position\":%d,\"updatedAt\":%d}]]}},\"sync_revision\":2";
        // Remote copy: position 50 at updatedAt 200, with profiles Oma and Opa.
        TestBackend.on("GET web/preferences", 200, answer(String.format(progress, 50, 200)
                + ",\"profiles\":[{\"id\":\"p1\",\"name\":\"Oma\"},{\"id\":\"p2\",\"name\":\"Opa\"}]}"));
        // Local unsynced copy: position 10 at updatedAt 100, with only Oma.
        NativeTvActivity activity = startActivated(String.format(progress, 10, 100) + ",\"profiles\":[{\"id\":\"p1\",\"name\":\"Oma\"}]}", true);
        // Because the local copy is unsynced, its profile list wins and Opa, who exists only
        // remotely, is not offered.
        assertTrue(find(activity, "Oma") != null && find(activity, "Opa") == null);
        // The remote progress is newer (updatedAt 200 > 100), so the merged copy holds position
        // 50, and this merged copy is what gets saved.
        TestBackend.idleUntil(() -> TestBackend.lastSave().contains("\"position\":50"), 5000);
        // The remote-only profile is not written back either.
        assertFalse(TestBackend.lastSave().contains("Opa"));
    }

    @Test
    public void savesAcknowledgeTheRevisionAndReportFailureAndConflict() throws Exception {
        // The loaded preferences are at revision 3.
        String oma = "{\"profiles\":[{\"id\":\"p1\",\"name\":\"Oma\"}],\"sync_revision\":3}";
        TestBackend.on("GET web/preferences", 200, answer(oma));
        NativeTvActivity activity = startActivated(oma, false);
        activity.savePreferences(true);
        waitForToast("Instellingen opgeslagen.");
        // A successful save clears the stored unsynced flag.
        assertFalse(state().getBoolean("unsynced", true));

        // From here on, saves fail with HTTP 500.
        TestBackend.on("POST web/preferences", 500, "{}");
        activity.savePreferences(true);
        waitForToast("Opslaan mislukt. De wijziging blijft lokaal bewaard.");
        // The failed save sent revision 4, acknowledged by the earlier successful save, not the 3
        // loaded at start.
        assertTrue(TestBackend.lastSave().contains("\"sync_revision\":4"));

        // A 409 reports a revision conflict; the backend now holds another device's profile Elders
        // at revision 9.
        TestBackend.on("POST web/preferences", 409, "{\"message\":\"revision conflict\"}");
        TestBackend.on("GET web/preferences", 200, answer("{\"profiles\":[{\"id\":\"p9\",\"name\":\"Elders\"}],\"sync_revision\":9}"));
        activity.savePreferences(true);
        waitForToast("Niet opgeslagen: instellingen zijn intussen op een ander apparaat gewijzigd.");
        // After the conflict the activity reloads the remote preferences and shows their profile.
        waitFor(activity, "Elders");
    }

    @Test
    public void choosingProfileActivatesItAndRefusesWrongPin() throws Exception {
        // Anna has no pin; Bas is protected with pin 1234.
        NativeTvActivity activity = startActivated("{\"profiles\":[{\"id\":\"p1\",\"name\":\"Anna\"},{\"id\":\"p2\",\"name\":\"Bas\",\"pin\":\"1234\"}]}", false);
        click(activity, "Bas");
        // split("") yields each digit as its own string, and each digit is clicked as a keypad
        // button with that text.
        for (String key : "9999".split("")) click(activity, key);
        assertTrue(find(activity, "Onjuiste pincode.") != null);
        for (String key : "1234".split("")) click(activity, key);
        // The correct pin leads on to the profile's screen, which offers "Profiel aanpassen".
        waitFor(activity, "Profiel aanpassen");
        assertTrue(find(activity, "Bas") != null);
        // Choosing a profile is synced as the active profile id.
        TestBackend.idleUntil(() -> TestBackend.lastSave().contains("\"active_profile_id\":\"p2\""), 5000);
    }

    @Test
    public void profileEditorKeepsBadEntriesOpenSavesAndProtectsBuiltInProfiles() throws Exception {
        // With no profiles stored, only the built-in default "Profiel" exists.
        NativeTvActivity activity = startActivated("{}", false);
        click(activity, "Nieuw profiel");
        // Saving with an empty name is refused.
        click(activity, "Opslaan");
        field(activity, 0).setText("Kees");
        // A two-digit pin is refused too, so the dialog must still be open after the next save.
        field(activity, 1).setText("12");
        click(activity, "Opslaan");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // An empty pin is accepted, together with marking the profile as a child profile.
        field(activity, 1).setText("");
        ((CheckBox) find(activity, "Kinderprofiel")).setChecked(true);
        click(activity, "Opslaan");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(find(activity, "Profiel") != null);
        waitForToast("Instellingen opgeslagen.");
        // The new profile is saved with an empty pin string and the child flag, with its fields in
        // this order.
        assertTrue(TestBackend.lastSave().contains("\"name\":\"Kees\",\"pin\":\"\",\"isChild\":true"));

        click(activity, "Kees");
        click(activity, "Profiel aanpassen");
        field(activity, 0).setText("Kees B");
        click(activity, "Opslaan");
        waitFor(activity, "Kees B");
        // Deleting a profile the user created returns to the chooser without it.
        click(activity, "Profiel verwijderen");
        assertTrue(find(activity, "Wie kijkt er?") != null && find(activity, "Kees B") == null);

        // The built-in default profile refuses deletion with a toast and stays on its own screen.
        click(activity, "Profiel");
        click(activity, "Profiel verwijderen");
        waitForToast("Dit profiel kan niet worden verwijderd.");
        assertTrue(find(activity, "Profiel aanpassen") != null);
    }

    @Test
    public void activeProfileLanguageSetsTextsAndArabicTurnsRightToLeft() throws Exception {
        // The active profile p0 uses German, so the chooser heading is German despite the Dutch
        // qualifier.
        NativeTvActivity activity = startActivated("{\"profiles\":[{\"id\":\"p0\",\"name\":\"Hans\"},{\"id\":\"p1\",\"name\":\"Ali\"}],"
                + "\"active_profile_id\":\"p0\",\"profile_data\":{\"p0\":{\"interface_language\":\"de\"},\"p1\":{\"interface_language\":\"ar\"}}}", false, "Wer schaut?");
        // Ali's profile language is Arabic.
        click(activity, "Ali");
        // The edit-profile button appears in Arabic once Ali is chosen.
        waitFor(activity, "تعديل الملف الشخصي");
        // Arabic also flips the root view to right-to-left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.root.getLayoutDirection());
    }
}
