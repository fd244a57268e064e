/*
 * Tests preference parsing under Robolectric. Helpers nest a bundle under preferences, then
 * profile_data, then default before calling parse, build key-and-item pairs for the item lists,
 * and reduce results to titles so each test compares one ordered list. The tests cover which
 * favorite entries survive parsing, toggling a movie favorite, and recent-item ordering.
 */
package nl.briberio.nativeh96;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativePreferencesTest {
    /**
     * Builds a pair of key then item object, where the key doubles as the item id and updatedAt is
     * the only field the recency test varies.
     */
    private static JSONArray entry(String key, String name, long updatedAt) throws Exception {
        return new JSONArray().put(key).put(new JSONObject().put("name", name).put("type", "live").put("id", key).put("updatedAt", updatedAt));
    }

    private static NativePreferences withBundle(JSONObject bundle) throws Exception {
        JSONObject preferences = new JSONObject().put("profile_data", new JSONObject().put("default", bundle));
        return NativePreferences.parse(new JSONObject().put("preferences", preferences));
    }

    private static List<String> titles(List<NativeItem> items) {
        List<String> titles = new ArrayList<>();
        for (NativeItem item : items) titles.add(item.title);
        return titles;
    }

    @Test
    public void favoritesAreKeptByExactKeyOrKeySuffix() throws Exception {
        JSONObject bundle = new JSONObject()
                .put("favorites", new JSONArray().put("p:live:1").put("other:vod:42"))
                .put("favorite_items", new JSONArray().put(entry("p:live:1", "Exact", 1)).put(entry("p:movies:42", "Suffix", 2))
                        .put(entry("p:live:9", "Dropped", 3)).put(entry("p:live:42", "Other type", 4)));
        // Expects p:live:1 (exact key) and p:movies:42 (listed as other:vod:42) to survive,
        // p:live:9 and p:live:42 to be dropped, and input order to be kept.
        assertEquals(List.of("Exact", "Suffix"), titles(withBundle(bundle).favorites()));
    }

    @Test
    public void togglingAMovieLeavesAChannelWithTheSameId() throws Exception {
        NativePreferences preferences = withBundle(new JSONObject()
                .put("favorites", new JSONArray().put("easyvoice_provider:live:42"))
                .put("favorite_items", new JSONArray().put(entry("easyvoice_provider:live:42", "Channel", 1))));
        // The movie shares id 42 with the favorite channel but has kind movies, so the test
        // expects toggling to return true and keep the channel beside it.
        NativeItem movie = NativeItem.fromJson(new JSONObject().put("kind", "movies").put("id", "42").put("stream_id", "42").put("name", "Film"));
        assertTrue(preferences.toggleFavorite(movie));
        assertEquals(List.of("Channel", "Film"), titles(preferences.favorites()));
    }

    @Test
    public void recentItemsComeNewestFirst() throws Exception {
        JSONObject bundle = new JSONObject().put("recent_items", new JSONArray()
                .put(entry("p:live:1", "Old", 100)).put(entry("p:live:2", "New", 300)).put(entry("p:live:3", "Middle", 200)));
        // Entries arrive with updatedAt 100, 300 and 200, so newest-first order gives New, Middle,
        // Old.
        assertEquals(List.of("New", "Middle", "Old"), titles(withBundle(bundle).recentItems()));
    }
}
