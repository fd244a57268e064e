// Stand-in for the (obfuscated) Media3 class the app uses as DefaultDataSource.Factory, HTTP request properties (14) and WebvttParser (15).
package B;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import o0.a_2;
import o0.i_2;
import u.b_2;

public final class w_2 implements x.g_2 {
    private final x.g_2 baseFactory;

    /** DefaultDataSource.Factory: the app plays http(s) and file uris, which the base factory serves both. */
    public w_2(Context context, x.g_2 baseFactory) {
        this.baseFactory = baseFactory;
    }

    public w_2(int kind) {
        this.baseFactory = null;
    }

    @Override
    public x.h_2 createDataSource() {
        return baseFactory.createDataSource();
    }

    /** WebvttParser.parse: one CuesWithTiming per cue block, its text lines joined with tags removed. */
    public void i(byte[] data, int offset, int length, i_2 options, Consumer<a_2> output) {
        String[] lines = new String(data, offset, length, StandardCharsets.UTF_8).replace("\r\n", "\n").replace('\r', '\n').split("\n");
        if (!lines[0].replace("\uFEFF", "").startsWith("WEBVTT")) throw new IllegalArgumentException("Missing WEBVTT header");
        for (int n = 0; n < lines.length; n++) {
            int arrow = lines[n].indexOf("-->");
            if (arrow < 0) continue;
            long startUs = timeUs(lines[n].substring(0, arrow));
            long endUs = timeUs(lines[n].substring(arrow + 3).trim().split("[ \t]")[0]);
            StringBuilder text = new StringBuilder();
            while (n + 1 < lines.length && !lines[n + 1].trim().isEmpty()) {
                if (text.length() > 0) text.append('\n');
                // Tags are dropped here, while Media3's WebvttParser keeps them as styling spans.
                text.append(lines[++n].replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", " ").replace("&amp;", "&"));
            }
            List<b_2> cues = text.length() == 0 ? Collections.emptyList() : Collections.singletonList(new b_2(text.toString()));
            output.accept(new a_2(cues, startUs, endUs));
        }
    }

    // "hh:mm:ss.ttt" or "mm:ss.ttt"
    private static long timeUs(String time) {
        double seconds = 0;
        for (String part : time.trim().split(":")) seconds = seconds * 60 + Double.parseDouble(part);
        return Math.round(seconds * 1_000_000);
    }
}
