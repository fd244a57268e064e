/*
 * Imports catalogue JSON into NativeDatabase for one kind at a time. It checks that an import
 * replaces only the rows of its own kind, returns the number of rows it stored, and skips an entry
 * that lacks the id field.
 */
package nl.briberio.nativeh96;

import static org.junit.Assert.assertEquals;

import android.util.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeDatabaseTest {
    /**
     * Feeds the JSON through an Android JsonReader and returns the count that
     * replaceMediaFromStream reports.
     */
    private static int importMedia(NativeDatabase database, String kind, String json) throws Exception {
        return database.replaceMediaFromStream(kind, new JsonReader(new StringReader(json)));
    }

    /**
     * Collects the ids of up to 100 items of one kind, with null for the two middle arguments.
     */
    private static List<String> ids(NativeDatabase database, String kind) {
        List<String> ids = new ArrayList<>();
        for (NativeItem item : database.items(kind, null, null, 100)) ids.add(item.id);
        return ids;
    }

    @Test
    public void mediaImportReplacesOnlyTheRowsOfItsKind() throws Exception {
        NativeDatabase database = new NativeDatabase(RuntimeEnvironment.getApplication());
        importMedia(database, "series", "{\"items\":[{\"series_id\":\"s1\",\"name\":\"Serie\"}]}");
        assertEquals(2, importMedia(database, "movies", "{\"items\":[{\"stream_id\":\"1\",\"name\":\"A\"},{\"stream_id\":\"2\",\"name\":\"B\"}]}"));
        // The second movie import stores only "3", since the entry without stream_id is skipped;
        // movies 1 and 2 from the first import are gone, while the series row imported first is
        // kept.
        assertEquals(1, importMedia(database, "movies", "{\"total\":1,\"items\":[{\"stream_id\":\"3\",\"name\":\"C\"},{\"name\":\"no id\"}]}"));
        assertEquals(List.of("3"), ids(database, "movies"));
        assertEquals(List.of("s1"), ids(database, "series"));
    }
}
