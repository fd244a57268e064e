/*
 * Fetches or takes a subtitle file, parses it into a list of timed entries and reports which
 * entries apply at a playback position. load streams the bytes under a size cap and a cancellation
 * check. parse builds the list that an instance keeps, and cuesAt searches that list by binary
 * search.
 */
package nl.briberio.nativeh96;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import B.w_2;

import o0.a_2;
import o0.i_2;

import x.k_2;
import x.o_2;

final class ExternalSubtitles {
    private final List<a_2> timeline;

    private ExternalSubtitles(List<a_2> timeline) {
        this.timeline = timeline;
    }

    public static ExternalSubtitles load(String url) throws IOException {
        // Downloads at most 2 MiB of subtitle data before parsing it.
        o_2 dataSource = new o_2("MediaClientAndroidNative/1.3.116", 15_000, 15_000, false, new w_2(14));
        try {
            dataSource.open(new k_2(Uri.parse(url), 1, null, Collections.emptyMap(), 0L, -1L, 0));
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8_192];
            int read;
            // Reads 8 KiB chunks until the source returns -1. An interrupted thread ends the loop
            // with "Cancelled" once the current read has returned.
            while ((read = dataSource.read(buffer, 0, buffer.length)) != -1) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new IOException("Cancelled");
                }
                // The limit is checked before writing, so a file of exactly 2,097,152 bytes is
                // accepted and one byte more is rejected.
                if ((long) output.size() + read > 2 * 1024L * 1024L) {
                    throw new IOException("Subtitle file too large");
                }
                output.write(buffer, 0, read);
            }
            return parse(output.toByteArray());
        } finally {
            // Closes the source even when open, a read or the size check throws.
            dataSource.close();
        }
    }

    public static ExternalSubtitles parse(byte[] bytes) throws IOException {
        List<a_2> cues = new ArrayList<>();
        try {
            new w_2(15).i(bytes, 0, bytes.length, i_2.c, cues::add);
        } catch (RuntimeException exception) {
            throw new IOException("Invalid WebVTT");
        }
        cues.sort(Comparator.comparingLong(new NativeItemLongFunction(0)));
        // An empty list also fails here, because noneMatch is true on an empty stream.
        if (cues.stream().noneMatch(new NativeItemPredicate(0))) {
            throw new IOException("No subtitle cues");
        }
        return new ExternalSubtitles(cues);
    }

    public List<u.b_2> cuesAt(long positionMs) {
        // Milliseconds become microseconds, and negative positions clamp to zero: 1500 ms gives
        // 1,500,000.
        long positionUs = Math.max(0L, positionMs) * 1_000L;
        // Binary search for the last cue that starts at or before the position.
        int low = 0;
        int high = timeline.size() - 1;
        int index = -1;
        while (low <= high) {
            int middle = (low + high) >>> 1;
            // The search assumes the list is ordered by b ascending. It keeps the rightmost entry
            // whose b is at or below the position.
            if (timeline.get(middle).b <= positionUs) {
                index = middle; low = middle + 1;
            } else { high = middle - 1; }
        }
        if (index < 0) {
            return Collections.emptyList();
        }
        a_2 cue = timeline.get(index);
        // The found entry applies only while the position is below its d. At or after d, or before
        // the first entry, an empty list is returned.
        return positionUs < cue.d ? cue.a : Collections.emptyList();
    }

    static long startTimeOf(a_2 cue) { return cue.b; }
    static boolean hasCues(a_2 cue) { return !cue.a.isEmpty(); }
}
