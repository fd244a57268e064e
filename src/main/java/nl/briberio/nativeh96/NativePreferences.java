/*
 * Stores one JSON document of profile data: a profile list, the active profile id, and under
 * "profile_data" one bundle per profile with item favorites, filter favorites, watch progress,
 * recent items and UI settings. Nearly every reader and writer first calls activeBundle, which
 * creates and attaches the active profile's bundle on first use, then edits that bundle and writes
 * it back with saveBundle under the current activeProfileId. Item keys are a provider id, a type
 * and a cleaned id. Lookups also match keys from other providers by their trailing type and id,
 * and progress lookups try a list of alias keys. syncPayload exports a copy of the document, and
 * mergeNewerWatchProgressFrom pulls in newer progress from another instance.
 */
package nl.briberio.nativeh96;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Profile-scoped preferences (favorites, watch progress, recent items and UI settings) kept in a
 * JSON document. Older key aliases (`movie:`/`vod:` progress and provider-id variants) are
 * resolved here as well.
 */
final class NativePreferences {
    /**
     * Limits on list sizes. updatePlayback keeps the new recent entry plus at most 199 older ones,
     * newest first. tail keeps the last 800 progress entries, so the oldest entries at the front
     * are dropped first.
     */
    private static final int MAX_RECENT_ITEMS = 200;
    private static final int MAX_PROGRESS_ITEMS = 800;

    /**
     * One decoded watch-progress entry. updatedAt is a currentTimeMillis timestamp.
     * episodeContinuationIndex uses it to find the latest played episode.
     */
    public static final class ProgressValue {
        final double position;
        final double duration;
        final boolean finished;
        final long updatedAt;

        public ProgressValue(double position, double duration, boolean finished, long updatedAt) {
            this.position = position;
            this.duration = duration;
            this.finished = finished;
            this.updatedAt = updatedAt;
        }
    }

    /**
     * Scope and value taken from a "...:filter:<scope>:<value>" key by filterFavorites.
     */
    public static final class FilterFavorite {
        final String scope;
        final String value;

        public FilterFavorite(String scope, String value) {
            this.scope = scope;
            this.value = value;
        }
    }

    /**
     * The three kind spellings count as one movie type when building keys and aliases.
     */
    private static boolean isMovieKind(NativeItem item) {
        return "movies".equals(item.kind) || "movie".equals(item.kind) || "vod".equals(item.kind);
    }

    /**
     * Applies favorite flags and playback progress of the active profile to the given items.
     */
    public void decorate(List<NativeItem> items) {
        // Both key forms go in the set, so an item is a favorite when either of its keys matches
        // either key of a favorite snapshot.
        Set<String> favoriteKeys = new HashSet<>();
        for (NativeItem favorite : favorites()) {
            favoriteKeys.add(favorite.preferenceKey);
            favoriteKeys.add(favorite.semanticKey());
        }

        // Both keys of each recent item point to it. When two recent items share a key, the one
        // later in the list replaces the earlier one.
        Map<String, NativeItem> recentByKey = new HashMap<>();
        for (NativeItem recent : recentItems()) {
            recentByKey.put(recent.preferenceKey, recent);
            recentByKey.put(recent.semanticKey(), recent);
        }

        JSONObject bundle = activeBundle();
        Map<String, ProgressValue> progressMap = parseProgress(bundle.optJSONArray("watch_progress"));
        for (NativeItem item : items) {
            // The key must exist before any lookup below reads it.
            item.ensurePreferenceKey();
            item.favorite = favoriteKeys.contains(item.preferenceKey)
                    || favoriteKeys.contains(item.semanticKey());

            NativeItem recent = recentByKey.get(item.preferenceKey);
            if (recent == null) {
                recent = recentByKey.get(item.semanticKey());
            }
            // Recent-item values are copied first and a stored progress entry then overrides them,
            // so progress data wins when both exist.
            if (recent != null) {
                item.playbackPosition = recent.playbackPosition;
                if (recent.playbackDuration > 0.0) {
                    item.playbackDuration = recent.playbackDuration;
                }
                item.progress = recent.progress;
                item.watched = recent.watched;
            }

            ProgressValue progress = firstProgress(progressMap, item);
            if (progress != null) {
                item.playbackPosition = progress.position;
                // A missing or zero duration leaves the item's existing duration in place.
                if (progress.duration > 0.0) item.playbackDuration = progress.duration;
                item.watched = progress.finished;
                // For example, position 30 and duration 120, unfinished, gives 0.25. Finished
                // always gives 1.0. With no positive duration the fraction taken from the recent
                // item stays.
                item.progress = progress.finished
                        ? 1.0f
                        : progress.duration > 0.0
                        ? (float) (progress.position / progress.duration)
                        : item.progress;
            }
        }
    }

    /**
     * Wraps the item in a one-element list. A null item is ignored. Each call rebuilds the
     * favorite and recent lookups from scratch.
     */
    public void decorate(NativeItem item) {
        if (item == null) return;
        ArrayList<NativeItem> items = new ArrayList<>();
        items.add(item);
        decorate(items);
    }

    /**
     * preferences is the live document that every method edits in place. activeProfileId is
     * mirrored into its "active_profile_id" field.
     */
    private final boolean syncEnabled;
    private final String providerId;
    private final JSONObject preferences;
    private String activeProfileId;

    private NativePreferences(boolean syncEnabled, String providerId, JSONObject preferences) {
        this.syncEnabled = syncEnabled;
        // A null or empty provider id falls back to a fixed default, so built keys always carry a
        // prefix.
        this.providerId = providerId == null || providerId.isEmpty() ? "easyvoice_provider" : providerId;
        this.preferences = preferences;
        // Without a stored id, the "default" profile is active.
        this.activeProfileId = preferences.optString("active_profile_id", "default");
    }

    public static NativePreferences empty() {
        return new NativePreferences(false, "easyvoice_provider", new JSONObject());
    }

    /**
     * Reads the sync flag, provider id and "preferences" object from a result. A null result gives
     * an empty instance with sync off.
     */
    public static NativePreferences parse(JSONObject result) {
        if (result == null) return empty();
        JSONObject source = result.optJSONObject("preferences");
        if (source == null) source = new JSONObject();
        try {
            // The text round trip makes an independent copy, so later edits do not touch the
            // caller's result object. If copying fails, the original object is used.
            source = new JSONObject(source.toString());
        } catch (Exception ignored) {
        }
        return new NativePreferences(
                result.optBoolean("sync_enabled"),
                result.optString("provider_id", "easyvoice_provider"),
                source
        );
    }

    public boolean canSync() { return syncEnabled; }

    public String activeProfileId() { return activeProfileId; }

    /**
     * When a list is stored, it is returned itself, not a copy, so edits by the caller change the
     * document. A missing list gives a fresh, unattached array.
     */
    public JSONArray profiles() {
        JSONArray source = preferences.optJSONArray("profiles");
        return source == null ? new JSONArray() : source;
    }

    /**
     * Linear search by "id". Entries that are not objects are skipped. Returns null when nothing
     * matches. id must not be null.
     */
    public JSONObject profile(String id) {
        JSONArray profiles = profiles();
        for (int i = 0; i < profiles.length(); i++) {
            JSONObject profile = profiles.optJSONObject(i);
            if (profile != null && id.equals(profile.optString("id"))) return profile;
        }
        return null;
    }

    /**
     * May be null, for example when the active id is "default" but no profile entry with that id
     * exists.
     */
    public JSONObject activeProfile() { return profile(activeProfileId); }

    public void setActiveProfileId(String id) {
        // Null or empty falls back to "default". The value is written into the document at once,
        // so syncPayload and a later parse see it.
        activeProfileId = id == null || id.isEmpty() ? "default" : id;
        try {
            preferences.put("active_profile_id", activeProfileId);
        } catch (Exception ignored) {
        }
    }

    public JSONObject createProfile(String name, String pin, boolean childProfile) {
        // The id is the current time in base 36.
        String id = "profile_" + Long.toString(System.currentTimeMillis(), 36);
        JSONObject profile = profileValue(id, name, pin, childProfile);
        // The new profile is appended to a copy of the list, and that copy replaces the stored
        // list.
        JSONArray next = copyProfiles();
        next.put(profile);
        try {
            preferences.put("profiles", next);
            // The switch must happen before saveBundle, because saveBundle writes under
            // activeProfileId. The new profile therefore starts with an empty bundle.
            setActiveProfileId(id);
            saveBundle(new JSONObject());
        } catch (Exception ignored) {
        }
        return profile;
    }

    /** Updates the active profile entry, adding it when it is missing from the list. */
    public JSONObject updateActiveProfile(String name, String pin, boolean childProfile) {
        // The list is rebuilt, and entries that are not objects are dropped along the way.
        JSONArray next = new JSONArray();
        JSONObject updatedProfile = null;
        JSONArray profiles = profiles();
        for (int i = 0; i < profiles.length(); i++) {
            JSONObject profile = profiles.optJSONObject(i);
            if (profile == null) continue;
            if (activeProfileId.equals(profile.optString("id"))) {
                // "kids" is always a child profile and "default" never is. Other ids take the
                // argument. For example, active "kids" with childProfile false still gives true.
                boolean isChild = "kids".equals(activeProfileId)
                        || (!"default".equals(activeProfileId) && childProfile);
                updatedProfile = profileValue(activeProfileId, name, pin, isChild);
                try {
                    // The original creation time is kept and only updatedAt moves.
                    updatedProfile.put("createdAt", profile.optLong("createdAt", System.currentTimeMillis()));
                    updatedProfile.put("updatedAt", System.currentTimeMillis());
                } catch (Exception ignored) {
                }
                next.put(updatedProfile);
            } else {
                next.put(profile);
            }
        }
        // When no entry has the active id, one is appended. It uses the requested flag as given,
        // without the kids or default rule, and fresh timestamps.
        if (updatedProfile == null) {
            updatedProfile = profileValue(activeProfileId, name, pin, childProfile);
            next.put(updatedProfile);
        }
        try {
            preferences.put("profiles", next);
        } catch (Exception ignored) {
        }
        return updatedProfile;
    }

    public boolean deleteActiveProfile() {
        // The two built-in profiles cannot be deleted, and false tells the caller nothing changed.
        if ("default".equals(activeProfileId) || "kids".equals(activeProfileId)) return false;
        JSONArray currentProfiles = profiles();
        JSONArray nextProfiles = new JSONArray();
        for (int i = 0; i < currentProfiles.length(); i++) {
            JSONObject profile = currentProfiles.optJSONObject(i);
            if (profile != null && !activeProfileId.equals(profile.optString("id"))) nextProfiles.put(profile);
        }
        JSONObject bundles = preferences.optJSONObject("profile_data");
        // The profile's bundle is removed together with its list entry.
        if (bundles != null) bundles.remove(activeProfileId);
        try {
            preferences.put("profiles", nextProfiles);
            if (bundles != null) preferences.put("profile_data", bundles);
        } catch (Exception ignored) {
        }
        // The profile list is already replaced here, so profile("default") checks the remaining
        // profiles. For example, deleting p1 from [p1, p2] with no default profile switches to p2.
        // With no profiles left, the id becomes "default".
        setActiveProfileId(profile("default") != null || nextProfiles.length() == 0
                ? "default" : nextProfiles.optJSONObject(0).optString("id", "default"));
        return true;
    }

    /**
     * Collects whichever of these names exist at the top level of the document into a new bundle.
     * activeBundle uses it to seed the default profile.
     */
    private JSONObject legacyBundle() {
        JSONObject bundle = new JSONObject();
        String[] names = {
                "favorites", "favorite_items", "filter_favorites", "watch_progress", "recent_items",
                "subtitle_preferences", "channel_preferences", "interface_language", "home_preferences"
        };
        for (String name : names) {
            if (preferences.has(name)) {
                try {
                    bundle.put(name, preferences.opt(name));
                } catch (Exception ignored) {
                }
            }
        }
        return bundle;
    }

    /**
     * Returns the live bundle of the active profile. A missing "profile_data" object or bundle is
     * created and attached first, so edits to the result land in the document even before
     * saveBundle.
     */
    private JSONObject activeBundle() {
        JSONObject bundles = preferences.optJSONObject("profile_data");
        if (bundles == null) {
            bundles = new JSONObject();
            try {
                preferences.put("profile_data", bundles);
            } catch (Exception ignored) {
            }
        }
        JSONObject bundle = bundles.optJSONObject(activeProfileId);
        if (bundle == null) {
            // Only the "default" profile is seeded from the top-level keys. Any other new profile
            // starts empty.
            bundle = "default".equals(activeProfileId) ? legacyBundle() : new JSONObject();
            try {
                bundles.put(activeProfileId, bundle);
            } catch (Exception ignored) {
            }
        }
        return bundle;
    }

    /**
     * Stores the bundle under the current activeProfileId. A caller that switches profiles between
     * activeBundle and saveBundle would write into the wrong profile.
     */
    private void saveBundle(JSONObject bundle) {
        JSONObject bundles = preferences.optJSONObject("profile_data");
        if (bundles == null) bundles = new JSONObject();
        try {
            bundles.put(activeProfileId, bundle);
            preferences.put("profile_data", bundles);
        } catch (Exception ignored) {
        }
    }

    /**
     * Item favorites plus filter favorites. Both lists are rebuilt on each call.
     */
    public int favoriteCount() { return favorites().size() + filterFavorites().size(); }

    public synchronized List<NativeItem> favorites() {
        JSONObject bundle = activeBundle();
        Set<String> seen = strings(bundle.optJSONArray("favorites"));
        List<NativeItem> favorites = parseSnapshotEntries(bundle.optJSONArray("favorite_items"));
        if (!seen.isEmpty()) {
            // With no key list present, all snapshots count as favorites. Otherwise a snapshot is
            // kept when its key is listed exactly or shares the type and id that end it.
            favorites.removeIf(new ItemFilter(0, seen));
        }
        // Returned items are flagged so callers can show them as favorites directly.
        for (NativeItem item : favorites) item.favorite = true;
        return favorites;
    }

    /**
     * For example, with seen {"p:movies:42"} an item keyed "q:vod:42" is in the favorites, because
     * both tails read "movies:42".
     */
    static boolean isNotInFavorites(Set<String> seen, NativeItem item) {
        return !seen.contains(item.preferenceKey) && !containsKeySuffix(seen, item.preferenceKey);
    }

    /**
     * Parses filter keys such as "x:filter:genre:Drama". The text after the marker, "genre:Drama",
     * splits at its first colon into scope "genre" and value "Drama". A value may hold further
     * colons. Keys without the marker or with an empty scope or value are skipped.
     */
    public synchronized List<FilterFavorite> filterFavorites() {
        JSONArray keys = activeBundle().optJSONArray("filter_favorites");
        ArrayList<FilterFavorite> favorites = new ArrayList<>();
        if (keys == null) return favorites;
        for (int i = 0; i < keys.length(); i++) {
            String key = String.valueOf(keys.opt(i));
            int marker = key.indexOf(":filter:");
            if (marker < 0) continue;
            String rest = key.substring(marker + ":filter:".length());
            int split = rest.indexOf(':');
            if (split > 0 && split < rest.length() - 1) {
                favorites.add(new FilterFavorite(rest.substring(0, split), rest.substring(split + 1)));
            }
        }
        return favorites;
    }

    /**
     * The key is switched to the canonical form so the stored key and snapshot use it. The finally
     * block restores the caller's key on every path.
     */
    public synchronized boolean toggleFavorite(NativeItem item) {
        item.ensurePreferenceKey();
        String previousKey = item.preferenceKey;
        item.preferenceKey = canonicalFavoriteKey(item);
        try {
            JSONObject bundle = activeBundle();
            JSONArray keys = bundle.optJSONArray("favorites");
            if (keys == null) keys = new JSONArray();
            JSONArray snapshots = bundle.optJSONArray("favorite_items");
            if (snapshots == null) snapshots = new JSONArray();
            // A key counts as a match when it is equal or ends in the same type and id. For
            // example, "p:movies:42" matches "other:vod:42", but "p:live:42" matches neither.
            boolean wasFavorite = contains(keys, item.preferenceKey) || containsKeySuffix(keys, item.preferenceKey);
            // Every key with the same type and id is removed before the canonical one may be
            // added again. Toggling off therefore clears all provider variants of the item.
            keys = removeKeyBySuffix(keys, item.preferenceKey);
            // Snapshot entries are removed by the same rule as the keys, so the two lists stay in
            // step.
            snapshots = removeEntryBySuffix(snapshots, item.preferenceKey);
            if (!wasFavorite) {
                keys.put(item.preferenceKey);
                JSONArray snapshot = new JSONArray();
                snapshot.put(item.preferenceKey);
                snapshot.put(item.preferenceSnapshot());
                snapshots.put(snapshot);
            }
            bundle.put("favorites", keys);
            bundle.put("favorite_items", snapshots);
            saveBundle(bundle);
            // The returned flag is the new state: true when the item was added.
            item.favorite = !wasFavorite;
            return item.favorite;
        } catch (Exception ignored) {
            // On failure the flag is left as it was and returned.
            return item.favorite;
        } finally {
            item.preferenceKey = previousKey;
        }
    }

    /**
     * Matches by suffix only, so an entry with any prefix counts. Every matching entry is removed.
     * When none matched, one entry with the shared prefix is added. Null arguments become the text
     * "null" inside the suffix.
     */
    public synchronized boolean toggleFilterFavorite(String classificationMode, String value) {
        JSONObject bundle = activeBundle();
        JSONArray keys = bundle.optJSONArray("filter_favorites");
        if (keys == null) keys = new JSONArray();
        String suffix = ":filter:" + classificationMode + ":" + value;
        JSONArray output = new JSONArray();
        boolean wasFavorite = false;
        for (int i = 0; i < keys.length(); i++) {
            String key = String.valueOf(keys.opt(i));
            if (key.endsWith(suffix)) {
                wasFavorite = true;
            } else {
                output.put(key);
            }
        }
        if (!wasFavorite) {
            output.put("easyvoice_shared" + suffix);
        }
        try {
            bundle.put("filter_favorites", output);
            saveBundle(bundle);
        } catch (Exception ignored) {
        }
        return !wasFavorite;
    }

    /**
     * Empty when no language is stored.
     */
    public String interfaceLanguage() { return activeBundle().optString("interface_language", ""); }

    public void setInterfaceLanguage(String value) {
        JSONObject bundle = activeBundle();
        try {
            bundle.put("interface_language", value == null ? "" : value);
            saveBundle(bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Only "off", "favorites" and "selection" are returned as stored. Anything else, or no
     * setting, gives "recent".
     */
    public synchronized String homeNowMode() {
        JSONObject preferences = activeBundle().optJSONObject("home_preferences");
        String mode = preferences == null ? "recent" : preferences.optString("now_mode", "recent");
        return "off".equals(mode) || "favorites".equals(mode) || "selection".equals(mode) ? mode : "recent";
    }

    /**
     * A missing settings object or key counts as visible.
     */
    public synchronized boolean homeSectionVisible(String key) {
        JSONObject preferences = activeBundle().optJSONObject("home_preferences");
        return preferences == null || preferences.optBoolean(key, true);
    }

    public synchronized void setHomePreference(String key, Object value) {
        // Keys outside this fixed set are ignored without notice. The value is stored as given.
        if (!"quick_links".equals(key) && !"recent_watched".equals(key)
                && !"recent_radio".equals(key) && !"favorites".equals(key)
                && !"now_mode".equals(key))
            return;
        JSONObject bundle = activeBundle();
        JSONObject preferences = bundle.optJSONObject("home_preferences");
        if (preferences == null) preferences = new JSONObject();
        try {
            preferences.put(key, value);
            bundle.put("home_preferences", preferences);
            saveBundle(bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Empty when no subtitle setting exists.
     */
    public String subtitleLanguage() {
        JSONObject preferences = activeBundle().optJSONObject("subtitle_preferences");
        return preferences == null ? "" : preferences.optString("default_language", "");
    }

    public void setSubtitleLanguage(String language) {
        JSONObject bundle = activeBundle();
        JSONObject preferences = bundle.optJSONObject("subtitle_preferences");
        if (preferences == null) preferences = new JSONObject();
        try {
            // Null is stored as an empty string, the same value subtitleLanguage reports when
            // unset.
            preferences.put("default_language", language == null ? "" : language);
            bundle.put("subtitle_preferences", preferences);
            saveBundle(bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Empty or null arguments give false. Otherwise any stored filter key ending in
     * ":filter:<mode>:<value>" counts, whatever its prefix.
     */
    public boolean isFilterFavorite(String classificationMode, String value) {
        if (classificationMode == null || classificationMode.isEmpty() || value == null || value.isEmpty()) {
            return false;
        }
        String suffix = ":filter:" + classificationMode + ":" + value;
        JSONArray keys = activeBundle().optJSONArray("filter_favorites");
        if (keys == null) return false;
        for (int i = 0; i < keys.length(); i++) {
            if (String.valueOf(keys.opt(i)).endsWith(suffix)) return true;
        }
        return false;
    }

    /**
     * Empties all three favorite lists of the active profile only. Other profiles keep theirs.
     */
    public void clearFavorites() {
        JSONObject bundle = activeBundle();
        try {
            bundle.put("favorites", new JSONArray());
            bundle.put("favorite_items", new JSONArray());
            bundle.put("filter_favorites", new JSONArray());
            saveBundle(bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Count of the parsed recent items, so entries without a title are not counted.
     */
    public int recentCount() { return recentItems().size(); }

    /**
     * Recent snapshots with stored progress laid over them. Unlike decorate, the duration is
     * overwritten even when it is zero, and the fraction becomes 0 when the duration is not
     * positive.
     */
    public synchronized List<NativeItem> recentItems() {
        JSONObject bundle = activeBundle();
        List<NativeItem> recent = parseSnapshotEntries(bundle.optJSONArray("recent_items"));
        Map<String, ProgressValue> progress = parseProgress(bundle.optJSONArray("watch_progress"));
        for (NativeItem item : recent) {
            ProgressValue value = firstProgress(progress, item);
            if (value == null) continue;
            item.playbackPosition = value.position;
            item.playbackDuration = value.duration;
            item.watched = value.finished;
            item.progress = value.finished
                    ? 1.0f
                    : value.duration > 0.0 ? (float) (value.position / value.duration) : 0.0f;
        }
        // Most recently updated first.
        recent.sort(new ItemComparator());
        return recent;
    }

    /**
     * Arguments are compared in reverse order, so larger timestamps sort first. For example, 200
     * against 100 gives a negative result, putting 200 ahead.
     */
    static int compareByUpdatedAtDesc(NativeItem first, NativeItem second) {
        return Long.compare(second.updatedAt, first.updatedAt);
    }

    /**
     * Returns the episode to continue: the most recently played one when it is unfinished,
     * otherwise the next unfinished episode after it. Without any progress, the first
     * unfinished episode. Returns -1 when there is none.
     */
    public int episodeContinuationIndex(List<NativeItem> episodes) {
        if (episodes.isEmpty()) return -1;
        Map<String, ProgressValue> progress = parseProgress(activeBundle().optJSONArray("watch_progress"));
        int latest = -1;
        // Starting from 0 means an entry whose updatedAt is 0 can never become the latest.
        long latestTimestamp = 0L;
        for (int i = 0; i < episodes.size(); i++) {
            ProgressValue candidate = firstProgress(progress, episodes.get(i));
            if (candidate != null && candidate.updatedAt > latestTimestamp) {
                latest = i;
                latestTimestamp = candidate.updatedAt;
            }
        }
        if (latest >= 0) {
            ProgressValue latestProgress = firstProgress(progress, episodes.get(latest));
            if (latestProgress != null && !latestProgress.finished) return latest;
            // For example, with episodes 0 to 3, episode 1 played last and finished, and episode 2
            // without progress, the result is 2.
            for (int i = latest + 1; i < episodes.size(); i++) {
                ProgressValue next = firstProgress(progress, episodes.get(i));
                if (next == null || !next.finished) return i;
            }
            return -1;
        }
        for (int i = 0; i < episodes.size(); i++) {
            ProgressValue candidate = firstProgress(progress, episodes.get(i));
            if (candidate == null || !candidate.finished) return i;
        }
        return -1;
    }

    public void clearHistory() {
        JSONObject bundle = activeBundle();
        try {
            bundle.put("watch_progress", new JSONArray());
            bundle.put("recent_items", new JSONArray());
            saveBundle(bundle);
        } catch (Exception ignored) {
        }
    }

    /** Takes over watch-progress entries from the other instance that are newer than the local ones. */
    public synchronized boolean mergeNewerWatchProgressFrom(NativePreferences remote) {
        JSONObject localBundles = preferences.optJSONObject("profile_data");
        // Reading the other instance's payload also strips its "live_quality" keys and writes its
        // active id, since syncPayload edits its own document.
        JSONObject remoteBundles = remote.syncPayload().optJSONObject("profile_data");
        if (localBundles == null || remoteBundles == null) return false;
        boolean merged = false;
        Iterator<String> profileKeys = localBundles.keys();
        while (profileKeys.hasNext()) {
            String profileId = profileKeys.next();
            JSONObject localBundle = localBundles.optJSONObject(profileId);
            JSONObject remoteBundle = remoteBundles.optJSONObject(profileId);
            // Only profiles present on both sides and listed in the local profile list are merged.
            // Remote-only profiles are ignored.
            if (localBundle == null || remoteBundle == null || profile(profileId) == null) continue;
            LinkedHashMap<String, JSONArray> entries = new LinkedHashMap<>();
            JSONArray local = localBundle.optJSONArray("watch_progress");
            if (local != null) for (int i = 0; i < local.length(); i++) {
                JSONArray entry = local.optJSONArray(i);
                // Keyed by the entry's first element. When a key appears twice, the later entry
                // replaces the earlier one but keeps its position.
                if (entry != null) entries.put(entry.optString(0), entry);
            }
            JSONArray remoteProgress = remoteBundle.optJSONArray("watch_progress");
            if (remoteProgress != null) for (int i = 0; i < remoteProgress.length(); i++) {
                JSONArray remoteEntry = remoteProgress.optJSONArray(i);
                JSONObject remoteValue = remoteEntry == null ? null : remoteEntry.optJSONObject(1);
                if (remoteValue == null) continue;
                JSONArray localEntry = entries.get(remoteEntry.optString(0));
                JSONObject localValue = localEntry == null ? null : localEntry.optJSONObject(1);
                // Strictly newer wins, so ties keep the local entry, and a missing local entry
                // counts as time 0. For example, local 1000 and remote 1500 takes the remote
                // entry.
                if (remoteValue.optLong("updatedAt") > (localValue == null ? 0 : localValue.optLong("updatedAt"))) {
                    entries.put(remoteEntry.optString(0), remoteEntry);
                    merged = true;
                }
            }
            try {
                // Local order is kept and new remote keys follow at the end, so trimming drops
                // from the local front first. The bundle is rewritten even when merged stays
                // false.
                localBundle.put("watch_progress", tail(new JSONArray(entries.values()), MAX_PROGRESS_ITEMS));
            } catch (Exception ignored) {
            }
        }
        return merged;
    }

    public void markEpisodeWatched(NativeItem item, boolean watched) {
        String progressKey = progressKey(item);
        // An item without a progress key is not stored.
        if (progressKey.isEmpty()) return;
        JSONObject bundle = activeBundle();
        ProgressValue existing = firstProgress(parseProgress(bundle.optJSONArray("watch_progress")), item);
        // A stored duration takes precedence over the item's own.
        double duration = existing == null ? item.playbackDuration : existing.duration;
        try {
            JSONObject value = new JSONObject();
            // Watched puts the position at the end. For example, duration 1500 gives position
            // 1500. Unwatched resets it to 0.
            value.put("position", watched ? Math.max(0.0, duration) : 0.0);
            value.put("duration", Math.max(0.0, duration));
            value.put("finished", watched);
            value.put("updatedAt", System.currentTimeMillis());
            value.put("item", item.preferenceSnapshot());
            JSONArray progressEntry = new JSONArray();
            progressEntry.put(progressKey);
            progressEntry.put(value);

            // Drop every entry for this episode, also those stored under another provider prefix.
            JSONArray output = new JSONArray();
            JSONArray progress = bundle.optJSONArray("watch_progress");
            String suffix = progressSuffix(item);
            if (progress != null) for (int i = 0; i < progress.length(); i++) {
                JSONArray entry = progress.optJSONArray(i);
                String key = entry == null ? "" : entry.optString(0);
                // Entries with the exact key or the same provider-free suffix are dropped, so only
                // one entry per episode remains.
                if (!key.equals(progressKey) && (suffix.isEmpty() || !key.endsWith(suffix))) {
                    output.put(progress.opt(i));
                }
            }
            // The new entry goes last, so the trim below keeps it.
            output.put(progressEntry);
            bundle.put("watch_progress", tail(output, MAX_PROGRESS_ITEMS));
            saveBundle(bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes one progress entry and one recent entry with the same timestamp. Each entry first
     * removes any existing one with the exact same key.
     */
    public void updatePlayback(NativeItem item, double position, double duration, boolean finished) {
        item.ensurePreferenceKey();
        String previousKey = item.preferenceKey;
        String progressKey = progressKey(item);
        String recentKey = recentKey(item);
        // The item's key is switched to the progress key so the stored snapshot carries it. It is
        // switched to the recent key further down, and the finally block restores the original.
        item.preferenceKey = progressKey;
        JSONObject bundle = activeBundle();
        JSONArray progress = removeEntry(bundle.optJSONArray("watch_progress"), progressKey);
        JSONArray recentItems = removeEntry(bundle.optJSONArray("recent_items"), recentKey);
        long timestamp = System.currentTimeMillis();
        try {
            JSONObject value = new JSONObject();
            value.put("position", position);
            value.put("duration", duration);
            value.put("finished", finished);
            value.put("updatedAt", timestamp);
            value.put("item", item.preferenceSnapshot());
            JSONArray progressEntry = new JSONArray();
            progressEntry.put(progressKey);
            progressEntry.put(value);
            // The progress entry is appended at the end, while the recent entry is put at the
            // front.
            progress.put(progressEntry);

            item.preferenceKey = recentKey;
            JSONObject recentValue = item.preferenceSnapshot();
            recentValue.put("updatedAt", timestamp);
            JSONArray recentEntry = new JSONArray();
            recentEntry.put(recentKey);
            recentEntry.put(recentValue);
            JSONArray output = new JSONArray();
            output.put(recentEntry);
            // New entry first, then at most 199 older ones in their stored order, for at most 200
            // in total.
            for (int i = 0; i < Math.min(MAX_RECENT_ITEMS - 1, recentItems.length()); i++) {
                output.put(recentItems.opt(i));
            }
            bundle.put("watch_progress", tail(progress, MAX_PROGRESS_ITEMS));
            bundle.put("recent_items", output);
            saveBundle(bundle);
        } catch (Exception ignored) {
        } finally {
            item.preferenceKey = previousKey;
        }
    }

    /**
     * Maps each entry's first element to its decoded value. Malformed entries are skipped, and a
     * later duplicate key replaces an earlier one. Missing numbers read as NaN for doubles, 0 for
     * updatedAt and false for finished.
     */
    private Map<String, ProgressValue> parseProgress(JSONArray values) {
        if (values == null) return Collections.emptyMap();
        HashMap<String, ProgressValue> progress = new HashMap<>();
        for (int i = 0; i < values.length(); i++) {
            JSONArray entry = values.optJSONArray(i);
            if (entry == null || entry.length() < 2) continue;
            JSONObject value = entry.optJSONObject(1);
            if (value == null) continue;
            progress.put(String.valueOf(entry.opt(0)), new ProgressValue(
                    value.optDouble("position"),
                    value.optDouble("duration"),
                    value.optBoolean("finished"),
                    value.optLong("updatedAt")));
        }
        return progress;
    }

    /**
     * Aliases are tried in order, so the exact progress key wins. Without an alias hit, any key
     * ending in the provider-free suffix matches. With several such keys, which one is returned
     * depends on the hash map's order.
     */
    private ProgressValue firstProgress(Map<String, ProgressValue> progress, NativeItem item) {
        for (String key : progressAliases(item)) {
            ProgressValue value = progress.get(key);
            if (value != null) return value;
        }
        String suffix = progressSuffix(item);
        if (!suffix.isEmpty()) {
            for (Map.Entry<String, ProgressValue> entry : progress.entrySet()) {
                if (entry.getKey().endsWith(suffix)) return entry.getValue();
            }
        }
        return null;
    }

    /**
     * For example, provider "p", kind "vod", streamId "vod_42" gives "p:progress:movies:42". Kinds
     * without a progress type fall back to the item's own key.
     */
    private String progressKey(NativeItem item) {
        String type = progressType(item);
        String id = progressId(item, type);
        return id.isEmpty() || type.isEmpty() ? item.preferenceKey : providerId + ":progress:" + type + ":" + id;
    }

    /**
     * Every kind gets a type, so only an empty id falls back. For example, a radio item with id
     * "7" and no streamId gives "p:recent:radio:7".
     */
    private String recentKey(NativeItem item) {
        String type = recentType(item);
        String id = progressId(item, type);
        return id.isEmpty() || type.isEmpty() ? item.preferenceKey : providerId + ":recent:" + type + ":" + id;
    }

    /**
     * Ordered from most to least specific. The series aliases use the raw ids, while the movie
     * aliases repeat each media id in nine key forms.
     */
    private List<String> progressAliases(NativeItem item) {
        item.ensurePreferenceKey();
        ArrayList<String> aliases = new ArrayList<>();
        aliases.add(progressKey(item));
        aliases.add(item.preferenceKey);
        aliases.add(item.semanticKey());
        if ("series".equals(item.kind) && !item.streamId.isEmpty()) {
            aliases.add("series:" + item.streamId);
            aliases.add("series:" + item.id);
        } else if (isMovieKind(item)) {
            for (String id : mediaIds(item)) {
                aliases.add("movies:" + id);
                aliases.add("movie:" + id);
                aliases.add("vod:" + id);
                aliases.add(providerId + ":progress:movies:" + id);
                aliases.add(providerId + ":progress:movie:" + id);
                aliases.add(providerId + ":progress:vod:" + id);
                aliases.add(providerId + ":recent:movies:" + id);
                aliases.add(providerId + ":recent:movie:" + id);
                aliases.add(providerId + ":recent:vod:" + id);
            }
        }
        return aliases;
    }

    /**
     * Drops the provider prefix so entries written under another provider id still match.
     */
    private String progressSuffix(NativeItem item) {
        String type = progressType(item);
        String id = progressId(item, type);
        return id.isEmpty() || type.isEmpty() ? "" : ":progress:" + type + ":" + id;
    }

    /**
     * Only episodes, which need a series kind with a streamId, and movies have progress keys.
     */
    private String progressType(NativeItem item) {
        if ("series".equals(item.kind) && !item.streamId.isEmpty()) return "series_episode";
        if (isMovieKind(item)) return "movies";
        return "";
    }

    private String recentType(NativeItem item) {
        if ("series".equals(item.kind) && !item.streamId.isEmpty()) return "series_episode";
        if (isMovieKind(item)) return "movies";
        if ("radio".equals(item.kind)) return "radio";
        if ("catchup".equals(item.kind)) return "catchup";
        return "live";
    }

    /**
     * Prefers streamId and falls back to id. A catchup item without an id uses streamId and start
     * joined by a colon.
     */
    private String progressId(NativeItem item, String type) {
        if ("series_episode".equals(type)) return cleanId(item.streamId.isEmpty() ? item.id : item.streamId);
        if ("movies".equals(type)) return cleanId(item.streamId.isEmpty() ? item.id : item.streamId);
        if ("catchup".equals(type)) return cleanId(item.id.isEmpty() ? item.streamId + ":" + item.start : item.id);
        if ("series".equals(type)) return cleanId(item.seriesId.isEmpty() ? item.id : item.seriesId);
        return cleanId(item.streamId.isEmpty() ? item.id : item.streamId);
    }

    private void addMediaId(List<String> output, String value) {
        if (value != null && !value.isEmpty() && !output.contains(value)) output.add(value);
    }

    /**
     * Raw and cleaned ids, with empty values and duplicates dropped. For example, streamId
     * "vod_42" and an empty id give ["vod_42", "42"].
     */
    private List<String> mediaIds(NativeItem item) {
        ArrayList<String> output = new ArrayList<>();
        addMediaId(output, item.streamId);
        addMediaId(output, item.id);
        addMediaId(output, cleanId(item.streamId));
        addMediaId(output, cleanId(item.id));
        return output;
    }

    /**
     * Strips only one leading prefix. For example, "episode_series_5" becomes "series_5".
     */
    private String cleanId(String value) {
        if (value == null) return "";
        return value.replaceFirst("^(vod_|episode_|series_)", "");
    }

    private String canonicalFavoriteKey(NativeItem item) {
        // Unlike progressType, a series item without a streamId gets the type "series".
        String type = isMovieKind(item) ? "movies"
                : "series".equals(item.kind) && !item.streamId.isEmpty() ? "series_episode"
                : "series".equals(item.kind)
                ? "series"
                : "radio".equals(item.kind)
                ? "radio"
                : "catchup".equals(item.kind) ? "catchup" : "live";
        // A whole series is keyed by seriesId, falling back to id. Every other type uses streamId,
        // falling back to id. For example, provider "p" and seriesId "9" give "p:series:9".
        String id = cleanId("series".equals(type) ? (item.seriesId.isEmpty() ? item.id : item.seriesId)
                : item.streamId.isEmpty() ? item.id : item.streamId);
        // An empty id keeps the item's current key.
        return id.isEmpty() ? item.preferenceKey : providerId + ":" + type + ":" + id;
    }

    /**
     * Compares the text form of each element, so non-string entries are compared through their
     * string value.
     */
    private boolean contains(JSONArray values, String target) {
        if (values == null) return false;
        for (int i = 0; i < values.length(); i++) {
            if (target.equals(String.valueOf(values.opt(i)))) return true;
        }
        return false;
    }

    private JSONObject profileValue(String id, String name, String pin, boolean childProfile) {
        JSONObject profile = new JSONObject();
        try {
            long now = System.currentTimeMillis();
            profile.put("id", id);
            // A blank name becomes a fixed default name. The pin keeps digits only, so "12-34"
            // becomes "1234".
            profile.put("name", name == null || name.trim().isEmpty() ? "Profiel" : name.trim());
            profile.put("pin", pin == null ? "" : pin.replaceAll("[^0-9]", ""));
            profile.put("isChild", childProfile);
            profile.put("createdAt", now);
            profile.put("updatedAt", now);
        } catch (Exception ignored) {
        }
        return profile;
    }

    /**
     * A text round trip gives an independent copy. An unreadable list yields an empty one.
     */
    private JSONArray copyProfiles() {
        try {
            return new JSONArray(profiles().toString());
        } catch (Exception ignored) {
            return new JSONArray();
        }
    }

    /**
     * Converts each element to text and skips empty strings, so a JSON null enters the set as
     * "null".
     */
    private static Set<String> strings(JSONArray values) {
        HashSet<String> output = new HashSet<>();
        if (values == null) return output;
        for (int i = 0; i < values.length(); i++) {
            String value = String.valueOf(values.opt(i));
            if (!value.isEmpty()) output.add(value);
        }
        return output;
    }

    /**
     * Removes every element whose text equals the key exactly.
     */
    private JSONArray removeKey(JSONArray values, String key) {
        JSONArray output = new JSONArray();
        if (values != null) for (int i = 0; i < values.length(); i++) {
            Object value = values.opt(i);
            if (!key.equals(String.valueOf(value))) output.put(value);
        }
        return output;
    }

    /**
     * The type and id that end a key, such as "movies:42" for "p:vod:42", with "movie" and "vod"
     * read as "movies"; empty for a key ending in a colon or containing none.
     */
    private static String keyTail(String key) {
        // With a single colon, the inner search returns -1 and the type starts at index 0. For
        // example, "vod:42" gives "movies:42".
        int marker = key == null ? -1 : key.lastIndexOf(':');
        if (marker < 0 || marker == key.length() - 1) return "";
        String type = key.substring(key.lastIndexOf(':', marker - 1) + 1, marker);
        return ("movie".equals(type) || "vod".equals(type) ? "movies" : type) + key.substring(marker);
    }

    /**
     * Only the type and id that end the keys are compared. A key ending in a colon or containing
     * none never matches.
     */
    private static boolean containsKeySuffix(Set<String> values, String key) {
        // For example, the set {"a:movie:7"} and the key "b:movies:7" match, because both tails
        // read "movies:7".
        if (values == null || key == null) return false;
        String suffix = keyTail(key);
        if (suffix.isEmpty()) return false;
        for (String value : values) {
            if (value != null && suffix.equals(keyTail(value))) return true;
        }
        return false;
    }

    /**
     * The array is turned into a set first, which drops empty strings.
     */
    private static boolean containsKeySuffix(JSONArray values, String key) {
        return containsKeySuffix(strings(values), key);
    }

    /**
     * Keeps elements that neither equal the key nor share its tail. When the key has no tail, only
     * exact matches are removed. Kept values come back as strings.
     */
    private JSONArray removeKeyBySuffix(JSONArray values, String key) {
        JSONArray output = new JSONArray();
        if (values == null) return output;
        String suffix = keyTail(key);
        for (int i = 0; i < values.length(); i++) {
            String value = String.valueOf(values.opt(i));
            if (!value.equals(key) && (suffix.isEmpty() || !suffix.equals(keyTail(value)))) output.put(value);
        }
        return output;
    }

    /**
     * Removes entries whose first element equals the key exactly. Malformed entries are kept
     * unchanged.
     */
    private JSONArray removeEntry(JSONArray entries, String key) {
        JSONArray output = new JSONArray();
        if (entries == null) return output;
        for (int i = 0; i < entries.length(); i++) {
            JSONArray entry = entries.optJSONArray(i);
            if (entry == null || entry.length() == 0 || !key.equals(String.valueOf(entry.opt(0)))) output.put(entries.opt(i));
        }
        return output;
    }

    /**
     * Same rule as removeKeyBySuffix, applied to the first element of each entry. Malformed
     * entries read as an empty key and stay unless the key itself is empty.
     */
    private JSONArray removeEntryBySuffix(JSONArray entries, String key) {
        JSONArray output = new JSONArray();
        if (entries == null) return output;
        String suffix = keyTail(key);
        for (int i = 0; i < entries.length(); i++) {
            JSONArray entry = entries.optJSONArray(i);
            String current = entry == null || entry.length() == 0 ? "" : String.valueOf(entry.opt(0));
            if (!current.equals(key) && (suffix.isEmpty() || !suffix.equals(keyTail(current)))) output.put(entries.opt(i));
        }
        return output;
    }

    /**
     * Builds items from [key, snapshot] pairs and drops items with an empty title. The returned
     * list is always a fresh one the caller may change.
     */
    private List<NativeItem> parseSnapshotEntries(JSONArray values) {
        if (values == null) return new ArrayList<>();
        ArrayList<NativeItem> output = new ArrayList<>();
        for (int i = 0; i < values.length(); i++) {
            JSONArray entry = values.optJSONArray(i);
            if (entry == null || entry.length() < 2) continue;
            JSONObject snapshot = entry.optJSONObject(1);
            if (snapshot == null) continue;
            NativeItem item = NativeItem.fromPreferenceSnapshot(String.valueOf(entry.opt(0)), snapshot);
            if (!item.title.isEmpty()) output.add(item);
        }
        return output;
    }

    /**
     * Keeps the last limit elements. For example, 805 entries with a limit of 800 drops the first
     * 5.
     */
    private JSONArray tail(JSONArray values, int limit) {
        JSONArray output = new JSONArray();
        int start = Math.max(0, values.length() - limit);
        for (int i = start; i < values.length(); i++) output.put(values.opt(i));
        return output;
    }

    /**
     * Strips "live_quality" from the live document and every bundle before copying, so the removal
     * stays in this instance. The copy is independent. If copying fails, the live object itself is
     * returned.
     */
    public synchronized JSONObject syncPayload() {
        try {
            preferences.remove("live_quality");
            JSONObject bundles = preferences.optJSONObject("profile_data");
            if (bundles != null) {
                Iterator<String> keys = bundles.keys();
                while (keys.hasNext()) {
                    JSONObject bundle = bundles.optJSONObject(keys.next());
                    if (bundle != null) bundle.remove("live_quality");
                }
            }
            preferences.put("active_profile_id", activeProfileId);
            return new JSONObject(preferences.toString());
        } catch (Exception ignored) {
            return preferences;
        }
    }

    /**
     * Records the revision from the result's "preferences" object, or 0 when it has none. A result
     * without that object changes nothing.
     */
    public synchronized void acknowledgeRevision(JSONObject result) {
        JSONObject acknowledged = result == null ? null : result.optJSONObject("preferences");
        if (acknowledged == null) return;
        try {
            preferences.put("sync_revision", acknowledged.optLong("sync_revision", 0));
        } catch (Exception ignored) {
        }
    }
}
