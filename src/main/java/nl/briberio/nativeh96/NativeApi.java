/*
 * Implements a client for a JSON web API: each public call builds a path, query and optional body,
 * then `request` runs the exchange on a three-thread pool and answers the caller's `Callback`.
 * When an activation code is set, the code replaces every non-empty caller token with a session
 * token. That token is fetched from `web/session` and held in volatile fields with an expiry, and
 * `sessionLock` makes sure only one thread creates a session at a time. A 401 or other failure in
 * that mode clears the session and retries once with a fresh one. Identical current-EPG requests
 * share one in-flight call and a single-entry cache, and `streamUrl` builds playback URLs without
 * any network call.
 */
package nl.briberio.nativeh96;

import android.net.Uri;
import android.util.JsonReader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NativeApi {
    /**
     * Completed once per request, with either a result or an error and the other null. Most calls
     * answer on a pool thread, but a cached current-EPG hit and the unsupported-kind subtitle
     * reply answer on the caller's thread.
     */
    public interface Callback { void complete(JSONObject result, Exception error); }
    /**
     * Raised for 403 answers whose status or code marks the device or subscription as blocked.
     * `request` reports it at once and never retries it.
     */
    public static final class AccessBlockedException extends IllegalStateException {
        public AccessBlockedException(String message) { super(message); }
    }
    /**
     * Status and parsed body from `requestBlocking`. The body is an empty object when the server
     * sent nothing, so callers can use `optString` without a null check.
     */
    public static final class HttpResponse {
        final int status;
        final JSONObject value;
        public HttpResponse(int status, JSONObject value) { this.status = status; this.value = value; }
    }
    private static final String API_ROOT = System.getProperty("nativeh96.api_root", "https://nova-vision.example/wp-json/nova-vision/v1/");
    /**
     * Three workers: further calls wait in the queue. Blocking session creation also runs on these
     * threads, so a slow session request holds up one worker.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    // Willekeurige client-ID per app-start, standaard meegestuurd bij afspeelsessies.
    final String playbackClientId = "android-native-" + UUID.randomUUID().toString().toLowerCase();
    /**
     * Only session creation is serialised. The token fields are volatile so the fast path in
     * `ensureSessionBlocking` can read them without taking the lock.
     */
    private final Object sessionLock = new Object();
    /**
     * An empty code means session mode is off: caller tokens are sent as given and failures are
     * not retried.
     */
    private volatile String activationCode = "";
    private volatile String sessionToken = "";
    /**
     * Epoch milliseconds. Set to 0 when the session is invalidated.
     */
    private volatile long sessionExpiresAt;

    /**
     * A null code becomes empty. Changing the code does not clear an existing session token.
     */
    public void configureSession(String code) { activationCode = code == null ? "" : code.trim(); }
    public String currentToken() { return sessionToken; }

    /**
     * Stores the code, then queues a `NativeApiTask` with mode 0 on the pool.
     */
    public void session(String code, Callback callback) {
        configureSession(code);
        executor.execute(new NativeApiTask(this, callback, 0));
    }

    /**
     * Always creates a new session, even when a cached token is still valid, and passes the
     * server's full session response to the callback.
     */
    static void openSession(NativeApi api, Callback callback) {
        try {
            JSONObject payload = api.createSessionBlocking();
            callback.complete(payload, null);
        } catch (Exception error) {
            callback.complete(null, error);
        }
    }

    public void ensureSession(Callback callback) {
        executor.execute(new NativeApiTask(this, callback, 1));
    }

    /**
     * Reuses the cached token if it is still valid, otherwise creates one. The reply carries the
     * token and its expiry as an ISO-8601 instant, for example epoch 0 becomes
     * `1970-01-01T00:00:00Z`.
     */
    static void fetchSessionToken(NativeApi api, Callback callback) {
        try {
            String token = api.ensureSessionBlocking(false);
            JSONObject result = new JSONObject();
            result.put("token", token);
            result.put("expires_at", Instant.ofEpochMilli(api.sessionExpiresAt).toString());
            callback.complete(result, null);
        } catch (Exception error) {
            callback.complete(null, error);
        }
    }

    /**
     * Sent in the User-Agent header of every request.
     */
    private static final String APP_VERSION = "1.3.116";

    /**
     * The empty token means no Authorization header and no retry. `deviceId` is percent-encoded,
     * so a slash in it cannot add path segments.
     */
    public void activation(String deviceId, String code, Callback callback) {
        request("devices/" + Uri.encode(deviceId) + "/activation", "GET", null, "", Collections.singletonMap("code", code), callback);
    }

    public void register(String deviceId, String code, Callback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("device_id", deviceId); body.put("activation_code", code);
            body.put("brand", "Nova Vision"); body.put("app", "Nova Vision Native H96");
            body.put("platform", "android-tv-native");
        } catch (Exception ignored) {}
        request("devices/register", "POST", body, "", null, callback);
    }

    public void channels(String token, Callback callback) {
        request("web/channels", "GET", null, token, null, callback);
    }

    /**
     * Adds `refresh=1` only when asked. Otherwise the query is null and the URL is the same as the
     * short overload's.
     */
    public void channels(String token, boolean refresh, Callback callback) {
        request("web/channels", "GET", null, token, refresh ? Collections.singletonMap("refresh", "1") : null, callback);
    }

    /**
     * Streams the JSON answer straight into the database instead of buffering it as text, with a
     * 120 s read timeout for large catalogues. Up to two attempts: the second forces a new
     * session.
     */
    public void mediaToDatabase(String kind, String token, NativeDatabase database, Callback callback) {
        executor.execute(() -> {
            for (int attempt = 0; attempt < 2; attempt++) {
                HttpURLConnection connection = null;
                try {
                    boolean forceRefresh = attempt > 0;
                    String requestToken = authenticatedToken(token, forceRefresh);
                    Uri.Builder builder = Uri.parse(API_ROOT).buildUpon().appendEncodedPath("web/media")
                        .appendQueryParameter("kind", kind).appendQueryParameter("compact", "1");
                    connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
                    connection.setConnectTimeout(12000); connection.setReadTimeout(120000);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("Authorization", "Bearer " + requestToken);
                    connection.setRequestProperty("User-Agent", "NovaVisionAndroidNative/" + APP_VERSION);
                    int statusCode = connection.getResponseCode();
                    // A 401 on the first try in session mode drops the token and loops, and the
                    // second pass then creates a new session.
                    if (statusCode == 401 && attempt == 0 && !activationCode.isEmpty()) {
                        invalidateSession();
                        continue;
                    }
                    // Non-2xx bodies are not read here. The status alone goes into the message.
                    if (statusCode < 200 || statusCode >= 300) throw new IllegalStateException("Aanbod ophalen mislukt (HTTP " + statusCode + ").");
                    int count;
                    try (JsonReader reader = new JsonReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                        // The reader is closed by try-with-resources before the callback runs. The
                        // count is whatever `replaceMediaFromStream` returns.
                        count = database.replaceMediaFromStream(kind, reader);
                    }
                    JSONObject result = new JSONObject(); result.put("count", count); callback.complete(result, null); return;
                } catch (Exception error) {
                    // Any failure on the first attempt, including a network, parse or database
                    // error, leads to one retry in session mode. Without an activation code, or on
                    // the second attempt, the error is reported.
                    if (attempt == 1 || activationCode.isEmpty()) { callback.complete(null, error); return; }
                    invalidateSession();
                } finally { if (connection != null) connection.disconnect(); }
            }
        });
    }

    public void radio(String token, Callback callback) {
        request("web/radio", "GET", null, token, null, callback);
    }

    public void series(String seriesId, String token, Callback callback) {
        request("web/series/" + Uri.encode(seriesId), "GET", null, token, null, callback);
    }

    public void preferences(String token, Callback callback) {
        request("web/preferences", "GET", null, token, null, callback);
    }

    public void savePreferences(JSONObject payload, String token, Callback callback) {
        request("web/preferences", "POST", payload, token, null, callback);
    }

    public void clientSettings(String token, Callback callback) {
        request("web/client-settings", "GET", null, token, null, callback);
    }

    /**
     * Guards the single-entry cache and the pending map below. Callbacks are always invoked
     * outside this lock.
     */
    private final Object currentEpgLock = new Object();
    /**
     * Callbacks waiting on an in-flight request, keyed like the cache. A key is present only while
     * its request is running.
     */
    private final Map<String, List<Callback>> currentEpgPending = new HashMap<>();
    /**
     * Only the last successful key is cached, so alternating between two id lists always misses.
     */
    private String currentEpgCacheKey = "";
    private JSONObject currentEpgCache;
    private long currentEpgExpiresAt;

    /**
     * Only the first 30 ids are sent. The key joins token and ids in order, so the same ids in
     * another order form a different key. Example: two calls with the same token and ids while the
     * first is in flight give one HTTP request, and both callbacks get its answer.
     */
    public void currentEpg(List<String> streamIds, String token, Callback callback) {
        JSONObject body = new JSONObject();
        JSONArray ids = new JSONArray();
        int limit = Math.min(30, streamIds.size());
        for (int index = 0; index < limit; index++) ids.put(streamIds.get(index));
        try { body.put("stream_ids", ids); } catch (Exception ignored) {}
        String cacheKey = token + ":" + ids.toString();
        JSONObject cached = null;
        synchronized (currentEpgLock) {
            if (cacheKey.equals(currentEpgCacheKey) && System.currentTimeMillis() < currentEpgExpiresAt) {
                cached = currentEpgCache;
            } else {
                List<Callback> pending = currentEpgPending.get(cacheKey);
                if (pending != null) {
                    pending.add(callback);
                    return;
                }
                pending = new ArrayList<>();
                pending.add(callback);
                currentEpgPending.put(cacheKey, pending);
            }
        }
        if (cached != null) {
            callback.complete(cached, null);
            return;
        }
        // The caller's callback waits in the pending list under `cacheKey`. `handleBatchResult`,
        // which takes the same ids and key, removes that list and answers every entry.
        request("web/epg-current", "POST", body, token, null, new NativeApiCallback(this, ids, cacheKey));
    }

    /**
     * On success the entry lives 5 minutes if there is a programme for every requested id, else 15
     * s, and no longer than the earliest future programme end. Example: now = 1,000,000 ms, 3 ids,
     * 3 programmes, one with `stop_timestamp` 1,100 gives 1,100,000 ms, so `expiresAt` =
     * min(1,300,000, 1,100,000) = 1,100,000.
     */
    static void handleBatchResult(NativeApi api, JSONArray ids, String cacheKey, JSONObject result, Exception error) {
        List<Callback> pending;
        synchronized (api.currentEpgLock) {
            if (error == null && result != null) {
                JSONObject programmes = result.optJSONObject("programmes");
                long now = System.currentTimeMillis();
                // Cache hooguit tot de eerstvolgende programmagrens.
                long ttl = (programmes != null && programmes.length() >= ids.length()) ? 300000L : 15000L;
                long expiresAt = now + ttl;
                if (programmes != null) {
                    Iterator<String> keys = programmes.keys();
                    while (keys.hasNext()) {
                        JSONObject programme = programmes.optJSONObject(keys.next());
                        // Timestamps are in seconds, with `stop_timestamp` taking precedence over
                        // `end_timestamp`. Missing values give 0, and like past ends they are
                        // skipped by the next check.
                        long end = programme == null ? 0 : programme.optLong("stop_timestamp", programme.optLong("end_timestamp", 0)) * 1000L;
                        if (end > now) expiresAt = Math.min(expiresAt, end);
                    }
                }
                api.currentEpgCacheKey = cacheKey;
                api.currentEpgCache = result;
                api.currentEpgExpiresAt = expiresAt;
            }
            // Removed on failure too, so waiting callers get the error and the next call sends a
            // fresh request. Errors leave the existing cache untouched.
            pending = api.currentEpgPending.remove(cacheKey);
        }
        if (pending != null) {
            for (Callback pendingCallback : pending) pendingCallback.complete(result, error);
        }
    }

    public void epg(String streamId, boolean archive, String token, Callback callback) {
        epg(streamId, archive, false, token, callback);
    }

    public void epg(String streamId, boolean archive, boolean guideOnly, String token, Callback callback) {
        epg(streamId, archive, guideOnly, -1, token, callback);
    }

    /**
     * `day` is sent only for guide requests with a non-negative offset. The overloads pass -1 to
     * leave it out.
     */
    public void epg(String streamId, boolean archive, boolean guideOnly, int dayOffset, String token, Callback callback) {
        Map<String, String> query = new HashMap<>(); query.put("archive", archive ? "1" : "0");
        if (guideOnly) query.put("guide", "1");
        if (guideOnly && dayOffset >= 0) query.put("day", String.valueOf(dayOffset));
        request("web/epg/" + Uri.encode(streamId), "GET", null, token, query, callback);
    }

    public void playback(String action, String id, String kind, String title, String token, Callback callback) {
        playback(action, id, kind, title, token, playbackClientId, callback);
    }

    /**
     * A null or empty client session id falls back to the per-start `playbackClientId`. The id
     * goes out both as `stream_id` and as the nested `item_id`.
     */
    public void playback(String action, String id, String kind, String title, String token, String clientSessionId, Callback callback) {
        JSONObject body = new JSONObject(); JSONObject playback = new JSONObject();
        try {
            playback.put("title", title); playback.put("meta", "Android TV Native");
            playback.put("item_id", id); playback.put("kind", kind); playback.put("profile", "");
            body.put("action", action); body.put("stream_id", id); body.put("kind", kind);
            body.put("client_session_id", clientSessionId == null || clientSessionId.isEmpty() ? playbackClientId : clientSessionId); body.put("playback", playback);
        } catch (Exception ignored) {}
        request("web/playback", "POST", body, token, null, callback);
    }

    /**
     * `movies` is normalised to `movie`. Other kinds than movie, series and catchup get an empty
     * track list straight away on the caller's thread, with no request.
     */
    public void subtitles(NativeItem item, String token, String extension, String track, Callback callback) {
        String kind = "movies".equals(item.kind) ? "movie" : item.kind;
        if (!"movie".equals(kind) && !"series".equals(kind) && !"catchup".equals(kind)) {
            JSONObject empty = new JSONObject();
            try {
                empty.put("tracks", new JSONArray());
                empty.put("message", "Geen ondertitels beschikbaar voor dit type stream.");
            } catch (Exception ignored) {}
            callback.complete(empty, null);
            return;
        }
        Map<String, String> query = new LinkedHashMap<>();
        query.put("kind", kind);
        query.put("ext", extension == null || extension.isEmpty() ? defaultExtension(kind) : extension);
        if ("series".equals(kind) && item.seriesId != null && !item.seriesId.isEmpty()) query.put("series_id", item.seriesId);
        if ("catchup".equals(kind)) {
            query.put("start", item.start);
            // Duration is raised to at least 1, so 0 or negative values are sent as 1.
            query.put("duration", String.valueOf(Math.max(1, item.duration)));
        }
        if (track != null && !track.isEmpty()) query.put("track", track);
        request("web/subtitles/" + Uri.encode(item.streamId), "GET", null, token, query, callback);
    }

    public String streamUrl(NativeItem item, String token) {
        return streamUrl(item, token, "");
    }

    public String streamUrl(NativeItem item, String token, String preferredExtension) {
        return streamUrl(item, token, preferredExtension, playbackClientId);
    }

    /**
     * Builds the URL locally. The token goes in the query string, and a cached session token takes
     * precedence over the token passed in.
     */
    public String streamUrl(NativeItem item, String token, String preferredExtension, String clientSessionId) {
        // Internetradio met een eigen stream-URL wordt direct gebruikt.
        if ("radio".equals(item.kind) && !item.directStreamUrl.isEmpty()) return item.directStreamUrl;
        String kind = "movies".equals(item.kind) ? "movie" : item.kind;
        // Precedence is the preferred extension, then the item's own, then the kind default. The
        // default uses the raw `item.kind`, where `movies` also maps to mp4.
        String extension = preferredExtension.isEmpty()
            ? (item.extension.isEmpty() ? defaultExtension(item.kind) : item.extension)
            : preferredExtension;
        Uri.Builder builder = Uri.parse(API_ROOT).buildUpon()
            .appendEncodedPath("web/stream/" + Uri.encode(item.streamId))
            .appendQueryParameter("token", !sessionToken.isEmpty() ? sessionToken : token)
            .appendQueryParameter("kind", "radio".equals(kind) ? "live" : kind)
            .appendQueryParameter("ext", extension)
            .appendQueryParameter("client_session_id", clientSessionId == null || clientSessionId.isEmpty() ? playbackClientId : clientSessionId);
        if ("catchup".equals(item.kind)) {
            builder.appendQueryParameter("start", item.start)
                .appendQueryParameter("duration", String.valueOf(Math.max(1, item.duration)));
        }
        if ("series".equals(kind) && !item.seriesId.isEmpty()) builder.appendQueryParameter("series_id", item.seriesId);
        // Bij remux het oorspronkelijke bronformaat meesturen.
        if (("movie".equals(kind) || "series".equals(kind)) && "remux".equals(extension)
            && !item.extension.isEmpty() && !"remux".equals(item.extension)) {
            builder.appendQueryParameter("source_ext", item.extension);
        }
        if ("movie".equals(kind) || "series".equals(kind)) {
            // The position in ms is turned into seconds and clamped to 0..86400. For example
            // 5,400,000 ms gives 5400, and 100,000,000 ms gives 86400.
            builder.appendQueryParameter("resume_at", String.valueOf(Math.max(0, Math.min(24 * 60 * 60, item.playbackPosition / 1000))));
        }
        return builder.build().toString();
    }

    /**
     * Movies and series default to mp4. Every other kind, such as live, radio and catchup,
     * defaults to m3u8.
     */
    private static String defaultExtension(String kind) {
        return "movies".equals(kind) || "movie".equals(kind) || "series".equals(kind) ? "mp4" : "m3u8";
    }

    /**
     * With an activation code, the caller's token is ignored and the session token is used.
     * Without one, a null token becomes empty.
     */
    private String authenticatedToken(String token, boolean forceRefresh) throws IOException, JSONException {
        if (activationCode.isEmpty()) return token == null ? "" : token;
        return ensureSessionBlocking(forceRefresh);
    }

    /**
     * Double-checked: the unlocked check serves valid tokens, and the locked re-check lets threads
     * that waited behind a creation reuse the new token. A token within 60 s of expiry counts as
     * expired. `forceRefresh` always creates a new session.
     */
    private String ensureSessionBlocking(boolean forceRefresh) throws IOException, JSONException {
        if (!forceRefresh && !sessionToken.isEmpty() && sessionExpiresAt > System.currentTimeMillis() + 60_000) return sessionToken;
        synchronized (sessionLock) {
            if (!forceRefresh && !sessionToken.isEmpty() && sessionExpiresAt > System.currentTimeMillis() + 60_000) return sessionToken;
            return createSessionBlocking().getString("token");
        }
    }

    /**
     * Throws without an activation code. A 403 with status `blocked` or `deleted` becomes
     * `AccessBlockedException`, and other non-2xx answers use the server's message or error text.
     * On success the token and expiry are stored before the full response is returned.
     */
    private JSONObject createSessionBlocking() throws IOException, JSONException {
        if (activationCode.isEmpty()) throw new IllegalStateException("Activatiecode ontbreekt.");
        JSONObject body = new JSONObject(); body.put("code", activationCode);
        HttpResponse response = requestBlocking("web/session", "POST", body, "", null, 30000);
        if (response.status < 200 || response.status >= 300) {
            if (response.status == 403 && ("blocked".equals(response.value.optString("status")) || "deleted".equals(response.value.optString("status")))) throw new AccessBlockedException(response.value.optString("message", "TV-toegang geblokkeerd."));
            throw new IllegalStateException(response.value.optString("message", response.value.optString("error", "Sessie kon niet worden gestart.")));
        }
        String token = response.value.optString("token");
        if (token.isEmpty()) throw new IllegalStateException("Sessie bevat geen geldig token.");
        sessionToken = token;
        sessionExpiresAt = parseExpiry(response.value.optString("expires_at"));
        // An unparseable or already past expiry becomes now plus 5 hours (18,000,000 ms).
        if (sessionExpiresAt <= System.currentTimeMillis()) sessionExpiresAt = System.currentTimeMillis() + 5 * 60 * 60 * 1000L;
        return response.value;
    }

    /**
     * With the token empty, the next `ensureSessionBlocking` call creates a new session.
     */
    private void invalidateSession() { sessionToken = ""; sessionExpiresAt = 0; }

    /**
     * Accepts ISO-8601 instants only. Null or any other format gives 0, which the caller then
     * replaces.
     */
    private static long parseExpiry(String value) {
        try { return Instant.parse(value).toEpochMilli(); } catch (Exception ignored) { return 0; }
    }

    /**
     * A null or empty caller token means no Authorization header and no retry. A non-empty one is
     * swapped for the session token in session mode. At most two attempts run, and the second
     * forces a new session.
     */
    private void request(String path, String method, JSONObject body, String token, Map<String, String> query, Callback callback) {
        executor.execute(() -> {
            for (int attempt = 0; attempt < 2; attempt++) {
                HttpURLConnection connection = null;
                boolean answered = false;
                try {
                    // `attempt > 0` forces a new session on the retry, even if another thread has
                    // just refreshed it.
                    String requestToken = token == null ? "" : (token.isEmpty() ? "" : authenticatedToken(token, attempt > 0));
                    Uri.Builder builder = Uri.parse(API_ROOT).buildUpon().appendEncodedPath(path);
                    if (query != null) for (Map.Entry<String, String> item : query.entrySet()) builder.appendQueryParameter(item.getKey(), item.getValue());
                    connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
                    // Subtitle downloads get a 60 s read timeout, everything else 30 s.
                    connection.setConnectTimeout(12000); connection.setReadTimeout(path.startsWith("web/subtitles/") ? 60000 : 30000);
                    connection.setRequestMethod(method);
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("User-Agent", "NovaVisionAndroidNative/" + APP_VERSION);
                    if (!requestToken.isEmpty()) connection.setRequestProperty("Authorization", "Bearer " + requestToken);
                    if (body != null) {
                        byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);
                        connection.setDoOutput(true); connection.setRequestProperty("Content-Type", "application/json");
                        // The fixed length sends a Content-Length header and streams the bytes
                        // without chunking.
                        connection.setFixedLengthStreamingMode(payload.length);
                        try (OutputStream out = connection.getOutputStream()) { out.write(payload); }
                    }
                    int statusCode = connection.getResponseCode();
                    // Non-2xx bodies are read from the error stream so the server's message and
                    // code fields can still be used. An error without a body has no error stream
                    // and reads as empty, so the HTTP status is reported.
                    InputStream source = statusCode >= 200 && statusCode < 300 ? connection.getInputStream() : connection.getErrorStream();
                    BufferedInputStream input = new BufferedInputStream(source == null ? new ByteArrayInputStream(new byte[0]) : source);
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[16384]; int count;
                    while ((count = input.read(buffer)) >= 0) output.write(buffer, 0, count);
                    String text = new String(output.toByteArray(), StandardCharsets.UTF_8);
                    // An empty body becomes `{}`. A body that is not a JSON object, such as an
                    // HTML error page, throws `JSONException`, which the catch handles like any
                    // other failure.
                    JSONObject json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                    // Retries a 401 only when a token was sent in session mode on the first
                    // attempt.
                    if (statusCode == 401 && attempt == 0 && !requestToken.isEmpty() && !activationCode.isEmpty()) { invalidateSession(); continue; }
                    if (statusCode < 200 || statusCode >= 300) {
                        String message = json.optString("message", json.optString("error", "HTTP " + statusCode));
                        // Only a 403 with status `blocked` or one of the three codes counts as
                        // blocked. Other 403s are ordinary errors.
                        if (statusCode == 403 && ("blocked".equals(json.optString("status")) || "subscription_expired".equals(json.optString("code")) || "device_blocked".equals(json.optString("code")) || "device_deleted".equals(json.optString("code")))) throw new AccessBlockedException(message);
                        throw new IllegalStateException(message);
                    }
                    answered = true; callback.complete(json, null); return;
                } catch (Exception error) {
                    // An exception thrown by the callback itself is no failed request: the
                    // callback is not answered twice and the request is not sent again.
                    if (answered) return;
                    if (error instanceof AccessBlockedException) { callback.complete(null, error); return; }
                    // Example: a network error on attempt 0 with token "x" and a code set clears
                    // the session, and attempt 1 creates a new one and resends. A second failure,
                    // or any failure outside session mode, goes to the callback.
                    if (attempt == 1 || token == null || token.isEmpty() || activationCode.isEmpty()) { callback.complete(null, error); return; }
                    invalidateSession();
                } finally { if (connection != null) connection.disconnect(); }
            }
        });
    }

    /**
     * A single attempt on the calling thread that returns the status and body instead of throwing
     * on non-2xx. Its only caller is `createSessionBlocking`, which sends no token.
     */
    private HttpResponse requestBlocking(String path, String method, JSONObject body, String token, Map<String, String> query, int timeoutMs) throws IOException, JSONException {
        HttpURLConnection connection = null;
        try {
            Uri.Builder builder = Uri.parse(API_ROOT).buildUpon().appendEncodedPath(path);
            if (query != null) for (Map.Entry<String, String> item : query.entrySet()) builder.appendQueryParameter(item.getKey(), item.getValue());
            connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
            connection.setConnectTimeout(12000); connection.setReadTimeout(timeoutMs); connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("User-Agent", "NovaVisionAndroidNative/" + APP_VERSION);
            if (token != null && !token.isEmpty()) connection.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true); connection.setRequestProperty("Content-Type", "application/json");
                connection.setFixedLengthStreamingMode(payload.length);
                try (OutputStream out = connection.getOutputStream()) { out.write(payload); }
            }
            int statusCode = connection.getResponseCode();
            InputStream source = statusCode >= 200 && statusCode < 300 ? connection.getInputStream() : connection.getErrorStream();
            BufferedInputStream input = new BufferedInputStream(source == null ? new ByteArrayInputStream(new byte[0]) : source);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384]; int count;
            while ((count = input.read(buffer)) >= 0) output.write(buffer, 0, count);
            String text = new String(output.toByteArray(), StandardCharsets.UTF_8);
            return new HttpResponse(statusCode, text.isEmpty() ? new JSONObject() : new JSONObject(text));
        } finally { if (connection != null) connection.disconnect(); }
    }
}
