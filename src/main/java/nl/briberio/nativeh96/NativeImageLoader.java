package nl.briberio.nativeh96;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Base64;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

final class NativeImageLoader {
    /**
     * Maps normalized icon names to hexadecimal code points, which are parsed with base 16 when a
     * glyph is drawn; fontAwesomeIcon draws only names present here, while the PNG asset path
     * never consults this map.
     */
    private static final Map<String, String> ICONS = new HashMap<String, String>() {{
        put("radio", "f8d7");
        put("user-lock", "f502");
        put("spa", "f5bb");
        put("tower-broadcast", "f519");
        put("satellite-dish", "f7c0");
        put("quran", "f687");
        put("gift", "f06b");
        put("child-reaching", "e59d");
        put("clapperboard", "e131");
        put("ghost", "f6e2");
        put("zap", "f0e7");
        put("user-secret", "f21b");
        put("user", "f007");
        put("user-lock", "f502");
        put("user-gear", "f4fe");
        put("ticket", "f145");
        put("soccer-ball", "f1e3");
        put("futbol", "f1e3");
        put("basketball", "f434");
        put("football", "f44e");
        put("baseball-bat-ball", "f432");
        put("hockey-puck", "f453");
        put("hand-fist", "f6de");
        put("horse", "f6f0");
        put("motorcycle", "f21c");
        put("flag-checkered", "f11e");
        put("trophy", "f091");
        put("play-circle", "f144");
        put("circle-play", "f144");
        put("star", "f005");
        put("book-open", "f518");
        put("music", "f001");
        put("newspaper", "f1ea");
        put("theater-masks", "f630");
        put("masks-theater", "f630");
        put("users", "f0c0");
        put("heart", "f004");
        put("layer-group", "f5fd");
        put("language", "f1ab");
        put("globe", "f0ac");
        put("film", "f008");
        put("tv", "f26c");
        put("globe-africa", "f57c");
        put("earth-africa", "f57c");
        put("globe-americas", "f57d");
        put("earth-americas", "f57d");
        put("globe-asia", "f57e");
        put("earth-asia", "f57e");
        put("globe-europe", "f7a2");
        put("earth-europe", "f7a2");
        put("compass", "f14e");
        put("dumbbell", "f44b");
        put("calendar-day", "f783");
        put("clock", "f017");
        put("clock-rotate-left", "f1da");
        put("house", "f015");
        put("arrow-left-long", "f177");
        put("chevron-left", "f053");
        put("list", "f03a");
        put("magnifying-glass", "f002");
        put("video", "f03d");
        put("wand-magic-sparkles", "e2ca");
        put("book-quran", "f687");
        put("spa", "f5bb");
        put("volume-up", "f028");
    }};

    private final Supplier<String> sessionToken;
    private final Context context;
    private final File cacheDir;
    private final LruCache<String, Bitmap> memory = new LruCache<>(32);
    /**
     * Two worker threads, so at most two remote loads run at once and further ones queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Created lazily by fontAwesomeTypeface; it stays null after a failed creation, so the next
     * call tries again.
     */
    private Typeface fontAwesome;

    public NativeImageLoader(Context context, Supplier<String> sessionToken) {
        this.sessionToken = sessionToken;
        // Holding the application context keeps the caller's context, such as an activity, from
        // being kept reachable by this long-lived loader.
        this.context = context.getApplicationContext();
        this.cacheDir = new File(context.getCacheDir(), "native-images");
        if (!this.cacheDir.exists()) {
            this.cacheDir.mkdirs();
        }
    }

    public void load(final String url, final ImageView imageView) {
        // Set before any branch, so a pending remote load for an earlier URL no longer matches the
        // view's tag, even when this call finishes synchronously.
        imageView.setTag(url);
        if (url == null || url.isEmpty()) {
            imageView.setImageDrawable(null);
            return;
        }
        if (url.startsWith("fa://")) {
            Bitmap icon = fontAwesomeAssetIcon(url.substring(5));
            if (icon == null) icon = fontAwesomeIcon(url.substring(5));
            if (icon != null) {
                imageView.setImageBitmap(icon);
            } else {
                imageView.setImageDrawable(null);
            }
            return;
        }
        if (url.startsWith("asset://")) {
            String name = url.substring(8);
            int id = imageView.getResources().getIdentifier(name, "drawable", imageView.getContext().getPackageName());
            if (id != 0) {
                imageView.setImageResource(id);
            } else {
                imageView.setImageDrawable(null);
            }
            return;
        }
        if (url.startsWith("android://")) {
            String name = url.substring(10);
            int id = imageView.getResources().getIdentifier(name, "drawable", "android");
            if (id != 0) {
                imageView.setImageResource(id);
            } else {
                imageView.setImageDrawable(null);
            }
            return;
        }
        Bitmap cached = memory.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Cleared first so a reused view does not keep showing its previous image while the load
        // is pending.
        imageView.setImageDrawable(null);
        // Hands the load to the two-thread pool as a task carrying this loader, the URL and the
        // view.
        executor.execute(new NativeDeferredTask(this, url, imageView, 2));
    }

    private Bitmap fontAwesomeAssetIcon(String name) {
        String clean = normalizeIconName(name);
        // Without this check, a name that normalizes to empty would try to open fa-icons/.png.
        if (clean.isEmpty()) return null;
        String key = "fa-asset://" + clean;
        Bitmap cached = memory.get(key);
        if (cached != null) return cached;
        // A missing asset or any read error returns null, so load falls back to drawing the glyph.
        try (InputStream stream = context.getAssets().open("fa-icons/" + clean + ".png")) {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap != null) memory.put(key, bitmap);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    private Bitmap fontAwesomeIcon(String name) {
        String clean = normalizeIconName(name);
        String code = ICONS.get(clean);
        // Unknown names return null, which makes load clear the view.
        if (code == null) return null;
        String key = "fa://" + clean;
        Bitmap cached = memory.get(key);
        if (cached != null) return cached;
        Typeface typeface = fontAwesomeTypeface();
        if (typeface == null) return null;

        // Draws a 128-pixel square tile: a rounded rectangle inset 8 pixels on every side with
        // 18-pixel corners, filled first and then outlined 3 pixels wide.
        Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(Color.rgb(5, 80, 63));
        canvas.drawRoundRect(new RectF(8, 8, 120, 120), 18, 18, background);
        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(3);
        stroke.setColor(Color.rgb(0, 214, 178));
        canvas.drawRoundRect(new RectF(8, 8, 120, 120), 18, 18, stroke);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setColor(Color.rgb(119, 255, 229));
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(54);
        // toChars yields a surrogate pair for code points above the basic plane, so the glyph
        // string may be two chars long.
        String glyph = new String(Character.toChars(Integer.parseInt(code, 16)));
        Rect bounds = new Rect();
        paint.getTextBounds(glyph, 0, glyph.length(), bounds);
        // Center the glyph vertically on its measured bounds
        float y = 128 / 2f - ((bounds.top + bounds.bottom) / 2f);
        // x is the tile center because the paint aligns text on its center.
        canvas.drawText(glyph, 128 / 2f, y, paint);
        // Only reached after a successful draw, so an unknown name or a missing typeface is tried
        // again on every request.
        memory.put(key, bitmap);
        return bitmap;
    }

    private Typeface fontAwesomeTypeface() {
        if (fontAwesome != null) return fontAwesome;
        try {
            // A missing or unreadable font file leaves the field null, and fontAwesomeIcon then
            // returns null.
            fontAwesome = Typeface.createFromAsset(context.getAssets(), "fonts/fa-solid-900.ttf");
        } catch (Exception e) {
            fontAwesome = null;
        }
        return fontAwesome;
    }

    private static String normalizeIconName(String name) {
        // Strips prefix tokens and every character outside a-z, 0-9 and hyphen; for example "fas
        // fa-star" becomes " fa-star", then " star", then "star".
        String clean = (name == null ? "" : name.trim().toLowerCase(Locale.ROOT))
                .replace("fa-solid", "")
                .replace("fas", "")
                .replace("fa-", "")
                .replaceAll("[^a-z0-9-]+", "");
        // Aliases fold onto one key before the ICONS lookup and the cache key, so both spellings
        // share one cached bitmap.
        switch (clean) {
            case "futbol":
                return "soccer-ball";
            case "circle-play":
                return "play-circle";
            case "masks-theater":
                return "theater-masks";
            case "book-quran":
                return "quran";
            case "bolt":
                return "zap";
            case "earth-africa":
                return "globe-africa";
            case "earth-americas":
                return "globe-americas";
            case "earth-asia":
                return "globe-asia";
            case "earth-europe":
                return "globe-europe";
            default:
                return clean;
        }
    }

    private void loadImage(String url, ImageView imageView) {
        // Runs on a worker thread; sources are tried in the order disk, direct download, proxy,
        // and the first non-null bitmap wins.
        Bitmap bitmap = readDisk(url);
        if (bitmap == null) {
            // Disk and memory entries stay keyed by the original URL even when the request carries
            // a fresh token or goes through the proxy, so a token change still hits the cache.
            bitmap = download(currentImageUrl(url), url);
        }
        if (bitmap == null) {
            String fallbackUrl = proxyFallback(url);
            if (!fallbackUrl.isEmpty()) {
                bitmap = download(fallbackUrl, url);
            }
        }
        // On failure the view keeps the empty state that load gave it.
        if (bitmap == null) return;
        memory.put(url, bitmap);
        // The result reaches the view through post, since views are touched only on the main
        // thread.
        imageView.post(new NativeDeferredTask(url, imageView, bitmap, 1));
    }

    /**
     * Static entry that runs loadImage for the given loader without needing an instance reference
     * in scope.
     */
    static void loadImageTask(NativeImageLoader loader, String url, ImageView imageView) {
        loader.loadImage(url, imageView);
    }

    static void applyBitmapIfTagMatches(String url, ImageView imageView, Bitmap loaded) {
        // The view may have been recycled for another image meanwhile
        if (url.equals(imageView.getTag())) {
            imageView.setImageBitmap(loaded);
        }
    }

    // Backend image URLs get the current session token instead of a stale one
    private String currentImageUrl(String url) {
        Uri uri = Uri.parse(url);
        // Only exact scheme, authority and path matches count, so other paths on the same host
        // pass through unchanged.
        return isBackendImageUri(uri) ? tokenizedImageUrl(uri) : url;
    }

    // Off-site images are fetched through the backend image proxy
    private String proxyFallback(String url) {
        Uri uri = Uri.parse(url);
        Uri api = Uri.parse("https://media-portal.example/wp-json/tv-api/v1/");
        String token = sessionToken.get();
        // Returns empty, meaning no fallback, when there is no session token, the URL has no host,
        // it already points at the backend host, or its scheme is not http or https.
        if (token == null || token.isEmpty()
                || uri.getHost() == null
                || api.getHost().equals(uri.getHost())
                || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) return "";
        // The original URL is sent as URL-safe Base64 with no padding or line breaks, so it
        // travels as a single query value.
        String encoded = Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        // The result has the same scheme, host and web/image path that isBackendImageUri checks.
        return api.buildUpon()
                .appendEncodedPath("web/image")
                .appendQueryParameter("token", token)
                .appendQueryParameter("url", encoded)
                .build()
                .toString();
    }

    private boolean isBackendImageUri(Uri uri) {
        // Rebuilt on each call from the same base and path that proxyFallback uses.
        Uri api = Uri.parse("https://media-portal.example/wp-json/tv-api/v1/").buildUpon().appendEncodedPath("web/image").build();
        return api.getScheme().equals(uri.getScheme()) && api.getAuthority().equals(uri.getAuthority()) && api.getPath().equals(uri.getPath());
    }

    private String tokenizedImageUrl(Uri uri) {
        String token = sessionToken.get();
        if (token == null || token.isEmpty()) return uri.toString();
        // The query is cleared and rebuilt so every parameter except token keeps all its values;
        // for example ?url=abc&token=old becomes ?url=abc&token=new.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String key : uri.getQueryParameterNames()) {
            if (!"token".equals(key)) {
                for (String value : uri.getQueryParameters(key)) {
                    builder.appendQueryParameter(key, value);
                }
            }
        }
        builder.appendQueryParameter("token", token);
        return builder.build().toString();
    }

    private Bitmap download(String url, String cacheKey) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting waits at most 5 seconds and a stalled read at most 8, after which the
            // exception path returns null.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(8000);
            connection.setRequestProperty("User-Agent", "MediaPortalAndroidNative/1.3.116");
            connection.connect();
            // Any status outside 200 to 299 counts as failure, so loadImage moves on to the proxy.
            if (connection.getResponseCode() < 200 || connection.getResponseCode() >= 300) return null;
            Bitmap bitmap;
            try (InputStream stream = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(stream);
            }
            if (bitmap != null) {
                // The decoded bitmap is re-encoded as PNG into the file for its cache key; an
                // exception while writing also ends in the catch and returns null.
                try (FileOutputStream output = new FileOutputStream(file(cacheKey))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, output);
                }
            }
            return bitmap;
        } catch (Exception ignored) {
            return null;
        } finally {
            // Runs on every path, including early returns and exceptions.
            if (connection != null) connection.disconnect();
        }
    }

    private Bitmap readDisk(String cacheKey) {
        File file = file(cacheKey);
        // A missing file, or one BitmapFactory cannot decode, returns null, and loadImage then
        // downloads the image and overwrites the file.
        if (!file.isFile()) return null;
        try (FileInputStream stream = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(stream);
        } catch (Exception ignored) {
            return null;
        }
    }

    private File file(String key) {
        try {
            // The file name is the 64-character lowercase hex of the key's SHA-256, so any URL
            // maps to a fixed-length name with no path characters.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b));
            return new File(cacheDir, hex + ".img");
        } catch (Exception ignored) {
            // If the digest is unavailable, the key's hashCode is used instead; it can be negative
            // and can be the same for different URLs.
            return new File(cacheDir, key.hashCode() + ".img");
        }
    }
}
