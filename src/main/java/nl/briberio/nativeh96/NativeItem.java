/*
 * Builds flat display and playback records from JSON rows of several shapes: channel listings,
 * media and episode rows, guide programme entries, stored preference snapshots, and its own
 * serialized form. It also writes these records back out as JSON. Every factory reads values
 * through the tolerant helpers text, optionalInt, longValue and bool, which turn a missing, null,
 * blank or malformed value into a fallback, and many fields try a snake_case key before a
 * camelCase one. fromJson reads the key names toJson writes, while preferenceSnapshot and
 * fromPreferenceSnapshot share a separate camelCase key set. Identity strings come from
 * ensurePreferenceKey and semanticKey, which combine kind with id, streamId, seriesId or the start
 * time.
 */
package nl.briberio.nativeh96;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

final class NativeItem {
    String kind = "";
    String id = "";
    String streamId = "";
    String epgChannelId = "";
    String seriesId = "";
    String title = "";
    String subtitle = "";
    String description = "";
    String image = "";
    String country = "";
    String group = "";
    String extension = "";
    String directStreamUrl = "";
    final List<String> badges = new ArrayList<>();
    String programmeTitle = "";
    String start = "";
    /**
     * Integer.MAX_VALUE marks an absent order or number, and toJson omits these three fields while
     * they still hold it.
     */
    int managedSortOrder = Integer.MAX_VALUE;
    int sourceSortOrder = Integer.MAX_VALUE;
    int channelNumber = Integer.MAX_VALUE;
    /**
     * Set from tv_archive_duration by channel, from catchupDuration by fromPreferenceSnapshot, and
     * by programme as the programme length in whole minutes, clamped to 1..720.
     */
    int duration = 0;
    boolean archive = false;
    /**
     * Epoch seconds, since catchupStart multiplies the start value by 1000 before formatting it; 0
     * means unknown.
     */
    long startTimestamp = 0L;
    long endTimestamp = 0L;
    float progress = 0f;
    String preferenceKey = "";
    double playbackPosition = 0;
    /**
     * media fills this in milliseconds through mediaDurationMs, while fromJson copies the stored
     * number as it is.
     */
    double playbackDuration = 0.0;
    long updatedAt = 0L;
    /**
     * No factory here sets focusRequested, children, epgLoaded, epgLoading or compact, and toJson
     * does not write them, so every parsed item starts with their defaults.
     */
    boolean focusRequested = false;
    final List<NativeItem> children = new ArrayList<>();
    boolean epgLoaded = false;
    boolean epgLoading = false;
    boolean favorite = false;
    boolean watched = false;
    boolean compact = false;

    /**
     * Captures the date, hour and minute from a leading "yyyy-MM-dd" followed by a space, T or
     * colon and then "HH:mm"; anything after the minutes, such as seconds, is ignored.
     */
    private static final Pattern CATCHUP_START_PATTERN = Pattern.compile("^(\\d{4}-\\d{2}-\\d{2})[ T:](\\d{2}):(\\d{2})");

    public NativeItem() {
    }

    /**
     * Prefixes each trimmed, non-blank badge with " · ", so ["HD", " ", "4K"] gives " · HD · 4K";
     * a null or empty list gives "", which leaves the subtitle as the bare group.
     */
    private static String badgeSuffix(List<String> rawBadges) {
        if (rawBadges == null || rawBadges.isEmpty()) return "";
        StringBuilder out = new StringBuilder();
        for (String rawBadge : rawBadges) {
            String badge = rawBadge == null ? "" : rawBadge.trim();
            if (badge.isEmpty()) continue;
            out.append(" · ").append(badge);
        }
        return out.toString();
    }

    /**
     * Booleans pass through unchanged, and numbers are true when their truncated int is non-zero,
     * so 0.5 is false. Strings are true only for "1", "true" or "yes", ignoring case; a missing
     * key or JSONObject.NULL ends up false.
     */
    public static boolean bool(JSONObject value, String key) {
        Object raw = value.opt(key);
        if (raw instanceof Boolean) return (Boolean) raw;
        if (raw instanceof Number) return ((Number) raw).intValue() != 0;
        String text = raw == null ? "" : String.valueOf(raw);
        return "1".equals(text) || "true".equalsIgnoreCase(text) || "yes".equalsIgnoreCase(text);
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into "yyyy-MM-dd:HH-mm". Without a match it formats the epoch
     * seconds in the JVM's default time zone, and it returns "" when the epoch is 0 or negative.
     */
    private static String catchupStart(String value, long epoch) {
        Matcher matcher = CATCHUP_START_PATTERN.matcher(value);
        if (matcher.find()) {
            return matcher.group(1) + ":" + matcher.group(2) + "-" + matcher.group(3);
        }
        if (epoch <= 0L) return "";
        return new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).format(new Date(epoch * 1000L));
    }

    /**
     * id falls back to stream_id, and streamId falls back to streamId and then to id, so a row
     * holding only "stream_id": 7 gets "7" for both. indexKind must be non-null, because equals is
     * called on it. The subtitle is built after the badges are read so that it includes their
     * suffix.
     */
    public static NativeItem channel(JSONObject row, String indexKind) {
        NativeItem item = new NativeItem();
        item.kind = indexKind;
        item.id = text(row, "id", text(row, "stream_id", ""));
        item.streamId = text(row, "stream_id", text(row, "streamId", item.id));
        item.epgChannelId = text(row, "epg_channel_id", text(row, "epgChannelId", ""));
        item.title = displayName(row, "Kanaal");
        item.group = displayGroup(row, indexKind.equals("radio") ? "Radio" : "Live TV");
        item.badges.addAll(readBadges(row.optJSONArray("badges")));
        item.subtitle = item.group + badgeSuffix(item.badges);
        item.image = imageUrl(row);
        item.country = text(row, "country_code", "");
        item.extension = text(row, "container_extension", text(row, "extension", "m3u8"));
        item.directStreamUrl = text(row, "direct_stream_url", text(row, "directStreamUrl", ""));
        item.managedSortOrder = optionalInt(row, "managed_sort_order", optionalInt(row, "managedSortOrder", Integer.MAX_VALUE));
        item.sourceSortOrder = optionalInt(row, "sort_order", optionalInt(row, "sortOrder", Integer.MAX_VALUE));
        item.channelNumber = optionalInt(row, "channel_number", optionalInt(row, "channelNumber", optionalInt(row, "num", Integer.MAX_VALUE)));
        // Archive is on when either the flag is set or a positive archive duration exists.
        item.archive = bool(row, "tv_archive") || intValue(row, "tv_archive_duration") > 0;
        item.duration = intValue(row, "tv_archive_duration");
        return item;
    }

    /**
     * Closes a trailing year left open, so "Name (2019" becomes "Name (2019)". This only happens
     * for a 19xx or 20xx year at the very end; a null value gives "".
     */
    public static String contentTitle(String value) {
        String title = value == null ? "" : value.trim();
        if (title.matches(".*\\((?:19|20)\\d{2}$")) {
            return title + ")";
        }
        return title;
    }

    public static String currentProgrammeTitle(JSONObject row) {
        for (String key : new String[]{"title", "name", "programme"}) {
            // optString returns "" for a missing key, so a blank or absent key moves on to the
            // next key in the list.
            String value = EpgText.decode(row.optString(key, "")).trim();
            if (!value.isEmpty()) return value;
        }
        return "";
    }

    private static String displayGroup(JSONObject row, String fallback) {
        // The keys are tried in the order listed, and the fallback is used only when every one is
        // blank or missing.
        return firstText(row, fallback,
                "display_group", "displayGroup",
                "display_category", "displayCategory",
                "group", "category");
    }

    private static String displayName(JSONObject row, String fallback) {
        // The chosen text, including the fallback, passes through contentTitle, so an unclosed
        // year gets its parenthesis here too.
        return contentTitle(firstText(row, fallback,
                "display_name", "displayName",
                "display_title", "displayTitle",
                "name", "title"));
    }

    public static NativeItem episode(JSONObject ep, String seriesTitle) {
        NativeItem item = media(ep, "series");
        // When the row has no stream_id, the id is copied into streamId so the episode still has a
        // value to play from.
        if (item.streamId.isEmpty() && !item.id.isEmpty()) item.streamId = item.id;
        item.title = displayName(ep, "Aflevering");
        String season = text(ep, "season_number", "");
        String episode = text(ep, "episode_number", "");
        // With seriesTitle "Show", season "2" and episode "5" this gives "Show · S2E5"; an empty
        // season leaves just "Show", and a missing episode gives "S2E".
        item.subtitle = seriesTitle + (season.isEmpty() ? "" : " · S" + season + "E" + episode);
        return item;
    }

    private static String firstText(JSONObject row, String fallback, String... keys) {
        // Returns the trimmed value of the first key that is non-blank.
        for (String key : keys) { String value = text(row, key, ""); if (!value.isEmpty()) return value; }
        return fallback;
    }

    /**
     * Reads only the keys toJson writes, plus camelCase and num fallbacks for the ordering fields.
     * Unlike channel and media, the image comes only from "logo", and archive comes only from the
     * tv_archive flag.
     */
    public static NativeItem fromJson(JSONObject row) {
        NativeItem item = new NativeItem();
        item.kind = text(row, "kind", "");
        item.id = text(row, "id", "");
        item.streamId = text(row, "stream_id", "");
        item.seriesId = text(row, "series_id", "");
        item.title = displayName(row, "");
        item.subtitle = text(row, "subtitle", "");
        item.description = text(row, "description", "");
        item.image = text(row, "logo", "");
        item.country = text(row, "country_code", "");
        item.group = displayGroup(row, "");
        item.extension = text(row, "container_extension", "");
        item.directStreamUrl = text(row, "direct_stream_url", "");
        item.badges.addAll(readBadges(row.optJSONArray("badges")));
        item.start = text(row, "start", "");
        item.duration = intValue(row, "duration");
        item.managedSortOrder = optionalInt(row, "managed_sort_order", optionalInt(row, "managedSortOrder", Integer.MAX_VALUE));
        item.sourceSortOrder = optionalInt(row, "sort_order", optionalInt(row, "sortOrder", Integer.MAX_VALUE));
        item.channelNumber = optionalInt(row, "channel_number", optionalInt(row, "channelNumber", optionalInt(row, "num", Integer.MAX_VALUE)));
        item.archive = bool(row, "tv_archive");
        item.startTimestamp = longValue(row, "start_timestamp");
        item.endTimestamp = longValue(row, "end_timestamp");
        item.progress = (float) row.optDouble("progress", 0);
        item.preferenceKey = text(row, "preference_key", "");
        item.playbackPosition = row.optDouble("playback_position", 0);
        item.playbackDuration = row.optDouble("playback_duration", 0);
        item.updatedAt = longValue(row, "updated_at");
        item.favorite = bool(row, "favorite");
        item.watched = bool(row, "watched");
        return item;
    }

    public static NativeItem fromPreferenceSnapshot(String preferenceKey, JSONObject row) {
        NativeItem item = new NativeItem();
        item.preferenceKey = preferenceKey;
        // The type defaults to "live" and is lowercased; the aliases "movie" and "vod" become
        // "movies", and "series_episode" and "episode" become "series", to match the kinds the
        // other factories use.
        String type = text(row, "type", "live").toLowerCase(Locale.ROOT);
        if ("movie".equals(type) || "vod".equals(type)) type = "movies";
        else if ("series_episode".equals(type) || "episode".equals(type)) type = "series";
        item.kind = type;
        item.id = text(row, "id", "");
        item.streamId = text(row, "streamId", text(row, "stream_id", ""));
        item.seriesId = text(row, "seriesId", text(row, "series_id", ""));
        item.title = displayName(row, "Onbekend");
        item.group = displayGroup(row, "");
        item.subtitle = item.group;
        item.image = text(row, "logo", "");
        item.badges.addAll(readBadges(row.optJSONArray("badges")));
        // The extension defaults to "mp4" for movies and series and to "m3u8" otherwise, and
        // applies only when neither containerExtension nor extension is present.
        item.extension = text(row, "containerExtension", text(row, "extension", "movies".equals(item.kind) || "series".equals(item.kind) ? "mp4" : "m3u8"));
        item.start = text(row, "catchupStart", "");
        item.duration = intValue(row, "catchupDuration");
        // Read as a double and truncated, so a millisecond time written by preferenceSnapshot
        // comes back intact.
        item.updatedAt = (long) row.optDouble("updatedAt", 0);
        return item;
    }

    public static String imageUrl(JSONObject row) {
        // A non-blank logo wins; otherwise logo_source is used, and "" if that is missing too.
        String logo = text(row, "logo", "").trim();
        if (!logo.isEmpty()) return logo;
        return text(row, "logo_source", "").trim();
    }

    public static int intValue(JSONObject row, String key) {
        return optionalInt(row, key, 0);
    }

    /**
     * Numbers are truncated to long. Strings must be whole integers, so "12.5", blank text or a
     * missing key ("null" after valueOf) all give 0.
     */
    public static long longValue(JSONObject row, String key) {
        Object raw = row.opt(key);
        if (raw instanceof Number) return ((Number) raw).longValue();
        try { return Long.parseLong(String.valueOf(raw)); } catch (Exception ignored) { return 0L; }
    }

    public static NativeItem media(JSONObject row, String mediaKind) {
        NativeItem item = new NativeItem();
        item.kind = mediaKind;
        // id tries id, then stream_id, then series_id, so a series row that has only series_id
        // still gets an id.
        item.id = text(row, "id", text(row, "stream_id", text(row, "series_id", "")));
        item.streamId = text(row, "stream_id", "");
        item.seriesId = text(row, "series_id", "");
        item.title = displayName(row, "Onbekend");
        item.group = displayGroup(row, "");
        item.subtitle = item.group;
        item.description = text(row, "plot", text(row, "description", text(row, "overview", "")));
        item.image = imageUrl(row);
        item.country = text(row, "country_code", "");
        item.extension = text(row, "container_extension", "mp4");
        // duration_secs wins over duration, and both are parsed by mediaDurationMs into
        // milliseconds.
        item.playbackDuration = mediaDurationMs(row.optString("duration_secs", row.optString("duration", "")));
        return item;
    }

    // Accepts seconds, mm:ss or hh:mm:ss; the result is capped at 24 hours.
    private static long mediaDurationMs(String rawValue) {
        // An empty string splits into one empty part, which parseDouble rejects, so it gives 0.
        String[] parts = rawValue.split(":");
        if (parts.length > 3) return 0L;
        try {
            double seconds = 0;
            for (String part : parts) {
                double value = Double.parseDouble(part);
                // A negative, NaN or infinite part makes the whole value 0 instead of a partial
                // sum.
                if (!Double.isFinite(value) || value < 0) return 0L;
                // Each part shifts the total up by 60, so "1:30:15" gives ((1×60)+30)×60+15 = 5415
                // seconds, which is 5,415,000 ms.
                seconds = (seconds * 60) + value;
            }
            return (long) Math.min(86_400_000d, seconds * 1000d);
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }

    /**
     * Numbers are truncated through intValue, while numeric strings are rounded, so 3.6 gives 3
     * but "3.6" gives 4. Blank or unparseable text and JSONObject.NULL give the fallback.
     */
    public static int optionalInt(JSONObject row, String key, int fallback) {
        Object raw = row.opt(key);
        if (raw == null || raw == JSONObject.NULL) return fallback;
        if (raw instanceof Number) return ((Number) raw).intValue();
        try {
            String text = String.valueOf(raw).trim();
            if (text.isEmpty()) return fallback;
            return (int) Math.round(Double.parseDouble(text));
        } catch (Exception ignored) {
            return fallback;
        }
    }

    public static NativeItem programme(JSONObject entry, NativeItem channel, boolean catchup) {
        NativeItem item = new NativeItem();
        item.kind = catchup ? "catchup" : "guide";
        // The id pairs the channel id with the start seconds, for example "12:1700000000", so
        // entries on one channel are told apart by their start time.
        item.id = channel.id + ":" + longValue(entry, "start_timestamp");
        item.streamId = channel.streamId;
        item.title = EpgText.decode(text(entry, "title", text(entry, "name", "Programma")));
        item.subtitle = channel.title + " · " + text(entry, "start", "");
        item.description = EpgText.decode(text(entry, "description", text(entry, "desc", "")));
        item.image = channel.image;
        item.extension = "m3u8";
        item.startTimestamp = longValue(entry, "start_timestamp");
        item.endTimestamp = longValue(entry, "stop_timestamp");
        // stop_timestamp is preferred, and end_timestamp is read only when that yields 0.
        if (item.endTimestamp == 0) item.endTimestamp = longValue(entry, "end_timestamp");
        item.start = catchupStart(text(entry, "start", text(entry, "start_time", "")), item.startTimestamp);
        // The span in seconds is turned into whole minutes and clamped, so 5400 s gives 90, and a
        // missing end gives a negative span that clamps to 1.
        item.duration = (int) Math.max(1, Math.min(720, (item.endTimestamp - item.startTimestamp) / 60));
        item.archive = bool(entry, "has_archive");
        return item;
    }

    private static List<String> readBadges(JSONArray rawBadges) {
        List<String> badges = new ArrayList<>();
        if (rawBadges == null || rawBadges.length() == 0) return badges;
        for (int index = 0; index < rawBadges.length(); index++) {
            // optString turns non-string elements into text. Trimming before the contains check
            // means ["HD", "HD ", " "] gives just ["HD"], with first-seen order kept.
            String badge = rawBadges.optString(index, "").trim();
            if (!badge.isEmpty() && !badges.contains(badge)) badges.add(badge);
        }
        return badges;
    }

    public static String text(JSONObject row, String key, String fallback) {
        // Missing keys, JSONObject.NULL and whitespace-only values all give the fallback, and
        // numbers come back as their string form, so 7 gives "7".
        Object raw = row.opt(key);
        if (raw == null || raw == JSONObject.NULL) return fallback;
        String value = String.valueOf(raw).trim();
        return value.isEmpty() ? fallback : value;
    }

    public void ensurePreferenceKey() {
        // Once a key is set it is never recomputed, even if kind or the ids change later.
        if (!preferenceKey.isEmpty()) return;
        String type = "movies".equals(kind) ? "movie" : kind;
        if ("series".equals(kind) && streamId.isEmpty() && !seriesId.isEmpty()) {
            preferenceKey = "series:" + seriesId;
        } else if ("catchup".equals(kind)) {
            // Catch-up entries share a stream, so the start seconds make each recording's key
            // unique.
            preferenceKey = "catchup:" + streamId + ":" + startTimestamp;
        } else {
            // "movies" is written as "movie", so a movie with id 42 gets "movie:42"; streamId
            // stands in when id is blank.
            preferenceKey = type + ":" + (!id.isEmpty() ? id : streamId);
        }
    }

    public JSONObject preferenceSnapshot() {
        // This fills preferenceKey on this item as a side effect, so the snapshot always carries a
        // key.
        ensurePreferenceKey();
        JSONObject out = new JSONObject();
        try {
            out.put("key", preferenceKey);
            out.put("favoriteKey", preferenceKey);
            out.put("type", "movies".equals(kind) ? "movie" : kind);
            out.put("id", id);
            out.put("streamId", streamId);
            out.put("seriesId", seriesId);
            out.put("name", title);
            out.put("group", group);
            out.put("logo", image);
            out.put("containerExtension", extension);
            out.put("extension", extension);
            out.put("catchupStart", start);
            out.put("catchupDuration", duration);
            // The stored time is the moment of writing, not this item's updatedAt field.
            out.put("updatedAt", System.currentTimeMillis());
            JSONArray outBadges = new JSONArray();
            for (String badge : badges) {
                if (badge == null || badge.trim().isEmpty()) continue;
                outBadges.put(badge.trim());
            }
            out.put("badges", outBadges);
        } catch (Exception ignored) {}
        return out;
    }

    /**
     * Follows ensurePreferenceKey's series and default rules but has no catch-up branch and stores
     * nothing, so a catch-up item yields "catchup:" plus its id.
     */
    public String semanticKey() {
        String type = "movies".equals(kind) ? "movie" : kind;
        if ("series".equals(kind) && streamId.isEmpty() && !seriesId.isEmpty()) return "series:" + seriesId;
        return type + ":" + (!id.isEmpty() ? id : streamId);
    }

    public JSONObject toJson() {
        JSONObject out = new JSONObject();
        try {
            out.put("kind", kind);
            out.put("id", id);
            out.put("stream_id", streamId);
            out.put("series_id", seriesId);
            out.put("name", title);
            out.put("subtitle", subtitle);
            out.put("description", description);
            out.put("logo", image);
            out.put("country_code", country);
            out.put("group", group);
            out.put("container_extension", extension);
            out.put("direct_stream_url", directStreamUrl);
            JSONArray outBadges = new JSONArray();
            // Badges are trimmed and blank entries dropped, matching what readBadges would keep on
            // reading them back.
            for (String badge : badges) {
                if (badge == null || badge.trim().isEmpty()) continue;
                outBadges.put(badge.trim());
            }
            out.put("badges", outBadges);
            out.put("start", start);
            out.put("duration", duration);
            // The unset sentinel is left out, so fromJson's MAX_VALUE fallback restores it on the
            // next read.
            if (managedSortOrder != Integer.MAX_VALUE) out.put("managed_sort_order", managedSortOrder);
            if (sourceSortOrder != Integer.MAX_VALUE) out.put("sort_order", sourceSortOrder);
            if (channelNumber != Integer.MAX_VALUE) out.put("channel_number", channelNumber);
            out.put("tv_archive", archive);
            out.put("start_timestamp", startTimestamp);
            out.put("end_timestamp", endTimestamp);
            out.put("progress", progress);
            out.put("preference_key", preferenceKey);
            out.put("playback_position", playbackPosition);
            out.put("playback_duration", playbackDuration);
            out.put("updated_at", updatedAt);
            out.put("favorite", favorite);
            out.put("watched", watched);
        } catch (Exception ignored) {}
        return out;
    }
}
