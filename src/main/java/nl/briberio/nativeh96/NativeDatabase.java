/*
 * Keeps a local SQLite cache of catalogue items keyed by kind and id, plus a small key/value meta
 * table that holds the cache scope and a refresh time for each kind. Items are written in one of
 * two ways. replaceFromResponse swaps a whole kind from an in-memory JSON response in a single
 * transaction. replaceMediaFromStream reads a JSON stream, writes rows in batches tagged with a
 * per-import id, and then deletes the rows of that kind that carry no tag. The read methods filter
 * by kind, country and group and turn rows back into NativeItem objects through read.
 */
package nl.briberio.nativeh96;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NativeDatabase extends SQLiteOpenHelper {
    /**
     * Number of parsed items held in memory before they are written in one transaction; 600
     * streamed items are written as 250, then 250, then the remaining 100 after the array ends.
     */
    private static final int MEDIA_IMPORT_BATCH_SIZE = 250;
    /**
     * Lock objects per kind, created on first use and kept for the life of the helper, so streamed
     * imports of different kinds do not wait on each other's lock.
     */
    private final ConcurrentHashMap<String, Object> mediaImportLocks = new ConcurrentHashMap<>();

    public NativeDatabase(Context c) {
        // Any change of schema version goes through onUpgrade. Write-ahead logging lets readers
        // query while an import transaction is writing.
        super(c, "easyvoice-native.db", null, 9);
        setWriteAheadLoggingEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With primary key (kind,id) and CONFLICT_REPLACE, inserting an id that already exists for
        // a kind replaces the old row. The raw column holds either the item's JSON or a streamed
        // import's id.
        db.execSQL("CREATE TABLE items (kind TEXT NOT NULL, id TEXT NOT NULL, stream_id TEXT, epg_channel_id TEXT, series_id TEXT, title TEXT, subtitle TEXT, image TEXT, country TEXT, group_name TEXT, extension TEXT, direct_url TEXT, badges TEXT, managed_sort_order INTEGER, source_sort_order INTEGER, channel_number INTEGER, archive INTEGER, raw TEXT, PRIMARY KEY(kind,id))");
        db.execSQL("CREATE INDEX idx_items_kind_country ON items(kind,country)");
        db.execSQL("CREATE INDEX idx_items_kind_group ON items(kind,group_name)");
        // Its column order follows the filters and the ORDER BY clause used by items().
        db.execSQL("CREATE INDEX idx_items_kind_country_group_sort ON items(kind,country,group_name,managed_sort_order,source_sort_order,channel_number,title)");
        db.execSQL("CREATE INDEX idx_items_kind_sort ON items(kind,managed_sort_order,source_sort_order,channel_number,title)");
        db.execSQL("CREATE INDEX idx_items_search ON items(kind,title)");
        db.execSQL("CREATE TABLE meta (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change discards all cached items and meta values, including the stored
        // scope and refresh times.
        db.execSQL("DROP TABLE IF EXISTS items");
        db.execSQL("DROP TABLE IF EXISTS meta");
        onCreate(db);
    }

    public void clearIfScopeChanged(String scope) {
        SQLiteDatabase db = getWritableDatabase();
        // meta returns an empty string when no scope was stored, so the first call clears nothing
        // and only records the scope.
        String previous = meta("scope");
        if (!previous.isEmpty() && !previous.equals(scope)) {
            // Deletes items of every kind; the per-kind updated_ timestamps in meta are left
            // unchanged.
            db.delete("items", null, null);
        }
        putMeta(db, "scope", scope);
    }

    /**
     * Synchronized on the helper instance, so two calls never interleave their delete-and-insert
     * transactions.
     */
    public synchronized void replaceFromResponse(String kind, JSONObject response) {
        // A channels array takes precedence over items; if neither is present, the empty array
        // makes the transaction clear every row of this kind.
        JSONArray items = response.optJSONArray("channels");
        if (items == null) {
            items = response.optJSONArray("items");
        }
        if (items == null) {
            items = new JSONArray();
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting and reinserting inside one transaction means readers see either the old set
            // or the new set for this kind, never a half-filled one.
            db.delete("items", "kind=?", new String[]{kind});
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                // live and radio are parsed as channels; every other kind is parsed as media.
                NativeItem parsed = "live".equals(kind) || "radio".equals(kind) ? NativeItem.channel(item, kind) : NativeItem.media(item, kind);
                // An item without an id cannot form a primary key, so it is dropped.
                if (parsed.id.isEmpty()) {
                    continue;
                }
                ContentValues values = values(parsed);
                values.put("raw", item.toString());
                // A duplicate id within the response replaces the earlier row, so the last
                // occurrence wins.
                db.insertWithOnConflict("items", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            putMeta(db, "updated_" + kind, String.valueOf(System.currentTimeMillis()));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int replaceMediaFromStream(String kind, JsonReader reader) throws IOException, JSONException {
        // One lock per kind so imports of the same kind never overlap.
        Object lock = mediaImportLocks.computeIfAbsent(kind, new NativeStringFunction(0));
        synchronized (lock) {
            return importMediaFromStream(kind, reader);
        }
    }

    /**
     * Only the array under the top-level items key is imported; other keys, and an items value
     * that is not an array, are skipped. Each batch commits on its own, so if reading fails
     * partway the rows already written stay beside the previous import's rows, and the cleanup
     * delete below never runs. The returned count includes every item with an id, even duplicates
     * that replaced each other.
     */
    private int importMediaFromStream(String kind, JsonReader reader) throws IOException, JSONException {
        SQLiteDatabase db = getWritableDatabase();
        // A fresh random id for each run marks every row this import writes.
        String importId = UUID.randomUUID().toString();
        ArrayList<NativeItem> batch = new ArrayList<>(MEDIA_IMPORT_BATCH_SIZE);
        int inserted = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            if ("items".equals(reader.nextName()) && reader.peek() == JsonToken.BEGIN_ARRAY) {
                reader.beginArray();
                while (reader.hasNext()) {
                    // Each array element must be an object; readFlatObject keeps only its scalar
                    // fields.
                    NativeItem item = NativeItem.media(readFlatObject(reader), kind);
                    if (item.id.isEmpty()) {
                        continue;
                    }
                    batch.add(item);
                    inserted++;
                    if (batch.size() >= MEDIA_IMPORT_BATCH_SIZE) {
                        insertMediaBatch(db, batch, importId);
                        batch.clear();
                    }
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // Flushes the final partial batch, for example the last 100 of 600 items.
        if (!batch.isEmpty()) {
            insertMediaBatch(db, batch, importId);
        }
        db.beginTransaction();
        try {
            // Rows not tagged with this import's id are left over from earlier imports.
            db.delete("items", "kind=? AND (raw IS NULL OR raw<>?)", new String[]{kind, importId});
            putMeta(db, "updated_" + kind, String.valueOf(System.currentTimeMillis()));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return inserted;
    }

    /**
     * Maps every column except raw, which each caller sets itself because raw means different
     * things on the two import paths. The boolean archive flag is stored as 1 or 0.
     */
    private static ContentValues values(NativeItem item) {
        ContentValues values = new ContentValues();
        values.put("kind", item.kind);
        values.put("id", item.id);
        values.put("stream_id", item.streamId);
        values.put("epg_channel_id", item.epgChannelId);
        values.put("series_id", item.seriesId);
        values.put("title", item.title);
        values.put("subtitle", item.subtitle);
        values.put("image", item.image);
        values.put("country", item.country);
        values.put("group_name", item.group);
        values.put("extension", item.extension);
        values.put("direct_url", item.directStreamUrl);
        values.put("badges", badgesJson(item));
        values.put("managed_sort_order", item.managedSortOrder);
        values.put("source_sort_order", item.sourceSortOrder);
        values.put("channel_number", item.channelNumber);
        values.put("archive", item.archive ? 1 : 0);
        return values;
    }

    /**
     * Each batch runs in its own transaction, so its rows become visible to readers as soon as it
     * commits.
     */
    private static void insertMediaBatch(SQLiteDatabase db, List<NativeItem> items, String importId) {
        db.beginTransaction();
        try {
            for (NativeItem item : items) {
                ContentValues values = values(item);
                // The raw column holds the import id for streamed media rows.
                values.put("raw", importId);
                db.insertWithOnConflict("items", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns a new monitor object on each call; the key does not affect the result.
     */
    static Object newLock(String key) {
        return new Object();
    }

    /**
     * Copies only the top-level scalars of one streamed object. Numbers are kept as their literal
     * text, so 42 becomes the string "42". Fields with a null value are left out, and nested
     * objects or arrays are skipped.
     */
    private static JSONObject readFlatObject(JsonReader reader) throws IOException, JSONException {
        JSONObject object = new JSONObject();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            JsonToken token = reader.peek();
            if (token == JsonToken.NULL) {
                reader.nextNull();
            } else if (token == JsonToken.STRING) {
                object.put(name, reader.nextString());
            } else if (token == JsonToken.NUMBER) {
                object.put(name, reader.nextString());
            } else if (token == JsonToken.BOOLEAN) {
                object.put(name, reader.nextBoolean());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return object;
    }

    /**
     * Lists the distinct non-empty countries of a kind as upper-cased codes in natural string
     * order.
     */
    public List<String> countries(String kind) {
        TreeSet<String> out = new TreeSet<>();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT country FROM items WHERE kind=? AND country<>'' GROUP BY country ORDER BY country",
                new String[]{kind}
        );
        try {
            while (cursor.moveToNext()) {
                // Upper-casing after GROUP BY can fold values such as "nl" and "NL" together; the
                // TreeSet removes those duplicates and sorts the upper-cased codes.
                out.add(cursor.getString(0).toUpperCase(Locale.ROOT));
            }
        } finally {
            cursor.close();
        }
        return new ArrayList<>(out);
    }

    /**
     * A null or empty group returns an empty list without querying.
     */
    public List<String> countriesForGroup(String kind, String group) {
        ArrayList<String> out = new ArrayList<>();
        if (group == null || group.isEmpty()) {
            return out;
        }
        Cursor cursor = getReadableDatabase().query(
                true,
                "items",
                new String[]{"country"},
                "kind=? AND group_name=? AND country<>''",
                new String[]{kind, group},
                null,
                null,
                "CASE WHEN country='NL' THEN 0 ELSE 1 END, country COLLATE NOCASE",
                null
        );
        try {
            while (cursor.moveToNext()) {
                // The same code stored in other letter case is listed once; NL comes first in
                // any case.
                String country = cursor.getString(0).toUpperCase(Locale.ROOT);
                if (!out.contains(country)) out.add(country);
            }
        } finally {
            cursor.close();
        }
        // The SQL CASE matches only upper-case NL, so a stored nl sorts among the rest. For rows
        // be, de and nl the list is [BE, DE, NL], and this step turns it into [NL, BE, DE].
        if (out.remove("NL")) out.add(0, "NL");
        return out;
    }

    /**
     * Returns the distinct non-empty group names of a kind, sorted without regard to case and
     * optionally limited to one country. The country filter is an exact, case-sensitive match on
     * the stored value.
     */
    public List<String> groups(String kind, String country) {
        ArrayList<String> out = new ArrayList<>();
        String where = "kind=? AND group_name<>''";
        ArrayList<String> args = new ArrayList<>();
        args.add(kind);
        if (country != null && !country.isEmpty()) {
            where += " AND country=?";
            args.add(country);
        }
        Cursor cursor = getReadableDatabase().query(true, "items", new String[]{"group_name"}, where, args.toArray(new String[0]), null, null, "group_name COLLATE NOCASE", null);
        try {
            while (cursor.moveToNext()) {
                out.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return out;
    }

    /**
     * Works like groups but maps each group name to its row count; the LinkedHashMap keeps the
     * case-insensitive order from the query.
     */
    public Map<String, Integer> groupCounts(String kind, String country) {
        Map<String, Integer> out = new LinkedHashMap<>();
        String where = "kind=? AND group_name<>''";
        ArrayList<String> args = new ArrayList<>();
        args.add(kind);
        if (country != null && !country.isEmpty()) {
            where += " AND country=?";
            args.add(country);
        }
        Cursor cursor = getReadableDatabase().query("items", new String[]{"group_name", "COUNT(*) AS item_count"}, where, args.toArray(new String[0]), "group_name", null, "group_name COLLATE NOCASE", null);
        try {
            while (cursor.moveToNext()) {
                out.put(cursor.getString(0), cursor.getInt(1));
            }
        } finally {
            cursor.close();
        }
        return out;
    }

    /**
     * A null or empty country or group skips that filter. Rows are ordered by managed, then
     * source, then channel-number order, with title as the last tie-breaker. The limit goes
     * straight into SQL LIMIT, so 0 returns nothing and a negative value removes the cap in
     * SQLite.
     */
    public List<NativeItem> items(String kind, String country, String group, int limit) {
        String where = "kind=?";
        ArrayList<String> args = new ArrayList<>();
        args.add(kind);
        if (country != null && !country.isEmpty()) {
            where += " AND country=?";
            args.add(country);
        }
        if (group != null && !group.isEmpty()) {
            where += " AND group_name=?";
            args.add(group);
        }
        ArrayList<NativeItem> out = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(
                "items",
                null,
                where,
                args.toArray(new String[0]),
                null,
                null,
                "managed_sort_order ASC, source_sort_order ASC, channel_number ASC, title COLLATE NOCASE",
                String.valueOf(limit)
        );
        try {
            while (cursor.moveToNext()) {
                out.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return out;
    }

    public List<NativeItem> search(String query, int limit) {
        ArrayList<NativeItem> out = new ArrayList<>();
        // Percent signs are stripped before the query is wrapped in wildcards, so "50% off"
        // becomes %50 off%.
        String like = "%" + query.replace("%", "") + "%";
        // Matches titles or group names across all kinds; SQLite's LIKE ignores case for ASCII
        // letters.
        Cursor cursor = getReadableDatabase().query("items", null, "title LIKE ? OR group_name LIKE ?", new String[]{like, like}, null, null, "title COLLATE NOCASE", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                out.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return out;
    }

    /**
     * Returns null for a null or empty id, or when nothing matches. With no ORDER BY, the row
     * returned is not fixed when several rows share the stream id.
     */
    public NativeItem itemForStream(String kind, String streamId) {
        if (streamId == null || streamId.isEmpty()) {
            return null;
        }
        Cursor cursor = getReadableDatabase().query("items", null, "kind=? AND stream_id=?", new String[]{kind, streamId}, null, null, null, "1");
        try {
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public int count(String kind) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM items WHERE kind=?", new String[]{kind});
        try {
            // COUNT(*) always yields one row; the 0 fallback only covers a cursor with no rows.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Gives the last import time for a kind in epoch milliseconds, or 0 when none is stored,
     * because meta then returns an empty string and parsing it throws.
     */
    public long updatedAt(String kind) {
        try {
            return Long.parseLong(meta("updated_" + kind));
        } catch (Exception ignored) {
            return 0L;
        }
    }

    /**
     * Rebuilds a NativeItem from a full-row cursor; text columns holding null come back as empty
     * strings.
     */
    private static NativeItem read(Cursor cursor) {
        NativeItem item = new NativeItem();
        item.kind = string(cursor, "kind");
        item.id = string(cursor, "id");
        item.streamId = string(cursor, "stream_id");
        item.epgChannelId = string(cursor, "epg_channel_id");
        item.seriesId = string(cursor, "series_id");
        item.title = string(cursor, "title");
        item.subtitle = string(cursor, "subtitle");
        item.image = string(cursor, "image");
        item.country = string(cursor, "country");
        item.group = string(cursor, "group_name");
        item.extension = string(cursor, "extension");
        item.directStreamUrl = string(cursor, "direct_url");
        item.badges.addAll(parseBadges(string(cursor, "badges")));
        // Null sort columns read back as Integer.MAX_VALUE.
        item.managedSortOrder = intColumn(cursor, "managed_sort_order", Integer.MAX_VALUE);
        item.sourceSortOrder = intColumn(cursor, "source_sort_order", Integer.MAX_VALUE);
        item.channelNumber = intColumn(cursor, "channel_number", Integer.MAX_VALUE);
        item.archive = cursor.getInt(cursor.getColumnIndexOrThrow("archive")) != 0;
        return item;
    }

    /**
     * Serializes badges as a JSON array of trimmed strings, skipping null and blank ones.
     */
    private static String badgesJson(NativeItem item) {
        JSONArray badges = new JSONArray();
        for (String badge : item.badges) {
            String clean = badge == null ? "" : badge.trim();
            if (!clean.isEmpty()) {
                badges.put(clean);
            }
        }
        return badges.toString();
    }

    /**
     * Reverses badgesJson by trimming each badge and dropping blanks and duplicates, so [" HD
     * ","HD",""] yields [HD]. Text that is not a valid JSON array yields an empty list.
     */
    private static List<String> parseBadges(String value) {
        ArrayList<String> badges = new ArrayList<>();
        if (value == null || value.trim().isEmpty()) {
            return badges;
        }
        try {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                String badge = array.optString(i, "").trim();
                if (!badge.isEmpty() && !badges.contains(badge)) {
                    badges.add(badge);
                }
            }
        } catch (Exception ignored) {
        }
        return badges;
    }

    /**
     * Unlike string, this returns the fallback both for a missing column and for a null value.
     */
    private static int intColumn(Cursor cursor, String name, int fallback) {
        int index = cursor.getColumnIndex(name);
        return index < 0 || cursor.isNull(index) ? fallback : cursor.getInt(index);
    }

    /**
     * Throws if the cursor has no such column; a null value becomes an empty string.
     */
    private static String string(Cursor cursor, String name) {
        String value = cursor.getString(cursor.getColumnIndexOrThrow(name));
        return value == null ? "" : value;
    }

    /**
     * Returns the stored value for a key, or an empty string when the key is absent.
     */
    private String meta(String key) {
        Cursor cursor = getReadableDatabase().query("meta", new String[]{"value"}, "key=?", new String[]{key}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts the key or, through CONFLICT_REPLACE, overwrites its existing value.
     */
    private static void putMeta(SQLiteDatabase db, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        db.insertWithOnConflict("meta", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
