// Stand-in for the (obfuscated) Media3 ExoPlayerImplInternal used by the app: a playback thread taking the player's messages
// and a loader thread reading the media through the app's data source factory. Before each further load the loader asks the
// load control, as Media3 does; what it loaded is held in the load control's allocator until the position has passed it.
package z;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import D.HlsManifest;
import D.HlsMediaPlaylist;
import v.Util;

public final class F_2 implements Handler.Callback {
    static final int MSG_PREPARE = 0, MSG_SEEK_TO = 2, MSG_STOP = 6, MSG_RELEASE = 7, MSG_SET_MEDIA_SOURCES = 17;
    /** 128 kbit/s: what a file without a duration header is taken to be, and the rate of the backend stand-in's media. */
    static final long NOMINAL_BYTES_PER_SECOND = 16_000;
    /** handler of the playback thread */
    public final v.s_2 m;
    /** playback looper */
    public final Looper o;
    /** release timeout in ms */
    public final long A = 500;
    /** released */
    public boolean J_3;
    private final ExoPlayerImpl player;
    private final i_2 loadControl;
    private final N.f_2 allocator;
    private J.a_2 source;
    private long startUs;
    private boolean prepared;

    F_2(ExoPlayerImpl player, i_2 loadControl) {
        this.player = player;
        this.loadControl = loadControl;
        allocator = loadControl.getAllocator();
        HandlerThread thread = new HandlerThread("ExoPlayer:Playback");
        thread.start();
        o = thread.getLooper();
        m = new v.s_2(new Handler(o, this));
    }

    /** waitUninterruptibly: waits on this object until the condition holds or the timeout passes. */
    public synchronized boolean w0(Supplier<?> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        boolean interrupted = false;
        for (long left = timeoutMs; !Boolean.TRUE.equals(condition.get()) && left > 0; left = end - System.currentTimeMillis()) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) Thread.currentThread().interrupt();
        return Boolean.TRUE.equals(condition.get());
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_SET_MEDIA_SOURCES:
                C_2 update = (C_2) message.obj;
                cancelLoad();
                // Only the first holder is loaded; Media3 prepares every source of the list.
                source = update.holders.isEmpty() ? null : update.holders.get(0).a;
                startUs = update.positionUs;
                break;
            case MSG_PREPARE:
                prepared = true;
                load(startUs);
                break;
            case MSG_SEEK_TO:
                // A target inside the loaded range plays from there; elsewhere loading starts over at the target.
                startUs = (Long) message.obj;
                if (prepared && source != null && (startUs < source.bufferedStartUs || startUs > source.bufferedEndUs)) load(startUs);
                break;
            case MSG_STOP:
                prepared = false;
                cancelLoad();
                break;
            case MSG_RELEASE:
                cancelLoad();
                synchronized (this) {
                    J_3 = true;
                    notifyAll();
                }
                o.quit();
                break;
            default:
                // MSG_SET_VOLUME (32): nothing is rendered.
        }
        return true;
    }

    private void cancelLoad() {
        if (source != null) synchronized (source) {
            source.generation++;
            allocator.reset();
        }
    }

    private void load(long fromUs) {
        J.a_2 src = source;
        if (src == null) return;
        int generation;
        synchronized (src) {
            generation = ++src.generation;
            allocator.reset();
            src.bufferedStartUs = src.bufferedEndUs = fromUs;
            src.done = false;
        }
        new Thread(() -> run(src, generation, fromUs), "ExoPlayer:Loader").start();
        player.wake();
    }

    private void run(J.a_2 src, int generation, long fromUs) {
        try {
            if (src.hls) loadHls(src, generation, fromUs);
            else loadFile(src, generation, fromUs);
        } catch (InterruptedException e) {
            // Cancelled by a new load, a stop or the release.
        } catch (Exception e) {
            player.j.c(() -> {
                if (src.generation == generation) player.R(new s.PlaybackException("Source error", e));
            });
        }
    }

    private static void check(J.a_2 src, int generation) throws InterruptedException {
        if (src.generation != generation) throw new InterruptedException();
    }

    // Before a further load: releases what the position has passed, then waits while the load control says enough is
    // buffered ahead of the playhead.
    private void pace(J.a_2 src, int generation, long bufferedEndUs) throws InterruptedException {
        while (true) {
            long positionUs = Util.L(player.u());
            allocator.release(positionUs);
            if (loadControl.shouldContinueLoading(new G_2(bufferedEndUs - positionUs))) return;
            Thread.sleep(100);
            check(src, generation);
        }
    }

    private static String text(J.a_2 src, int generation, String uri) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        fetch(src, generation, uri, bytes);
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    // Reads the URI through the app's data source, keeping its bytes if asked; returns how many were read.
    private static long fetch(J.a_2 src, int generation, String uri, ByteArrayOutputStream keep) throws Exception {
        x.h_2 data = src.dataSourceFactory.createDataSource();
        long read = 0;
        try {
            data.open(new x.k_2(Uri.parse(uri), 1, null, Collections.emptyMap(), 0, -1, 0));
            byte[] buffer = new byte[16384];
            for (int count; (count = data.read(buffer, 0, buffer.length)) != -1; read += count) {
                check(src, generation);
                if (keep != null) keep.write(buffer, 0, count);
            }
        } finally {
            data.close();
        }
        return read;
    }

    // A master playlist's first variant is played and its audio renditions become the audio tracks. A complete (#EXT-X-ENDLIST)
    // playlist starts at the segment holding the start position; a live one joins three segments before the edge and is
    // re-read every target duration, its new segments loaded in order.
    private void loadHls(J.a_2 src, int generation, long fromUs) throws Exception {
        String uri = src.uri.toString();
        HlsMediaPlaylist playlist = HlsMediaPlaylist.parse(uri, text(src, generation, uri));
        if (!playlist.variants.isEmpty()) {
            if (src.audio == null && !playlist.audio.isEmpty()) src.audio = new s.TrackGroup(1, playlist.audio.toArray(new s.Format[0]));
            // The first variant is always played; Media3 switches between variants by bandwidth.
            uri = playlist.variants.get(0);
            playlist = HlsMediaPlaylist.parse(uri, text(src, generation, uri));
        }
        long next = -1, nextStartUs = 0;
        while (true) {
            List<Long> durations = playlist.durationsUs;
            boolean first = next < 0;
            if (first) {
                int index = playlist.o ? 0 : Math.max(0, durations.size() - 3);
                while (playlist.o && index < durations.size() - 1 && nextStartUs + durations.get(index) <= fromUs) nextStartUs += durations.get(index++);
                next = playlist.mediaSequence + index;
            }
            next = Math.max(next, playlist.mediaSequence);
            long edgeUs = nextStartUs;
            for (int i = (int) (next - playlist.mediaSequence); i < durations.size(); i++) edgeUs += durations.get(i);
            synchronized (src) {
                check(src, generation);
                if (first) src.bufferedStartUs = src.bufferedEndUs = nextStartUs;
                src.live = !playlist.o;
                src.liveEdgeUs = edgeUs;
                if (playlist.o) src.durationUs = edgeUs;
                src.manifest = new HlsManifest(playlist);
            }
            player.j.c(player::sourceChanged);
            for (int i = (int) (next - playlist.mediaSequence); i < durations.size(); i++) {
                pace(src, generation, nextStartUs);
                // Segment bytes are counted and dropped; nothing is decoded or rendered, unlike
                // Media3.
                long size = fetch(src, generation, playlist.segments.get(i), null);
                nextStartUs += durations.get(i);
                next++;
                synchronized (src) {
                    check(src, generation);
                    src.bufferedEndUs = nextStartUs;
                    allocator.hold(nextStartUs, size);
                }
                player.wake();
            }
            if (playlist.o) break;
            Thread.sleep(playlist.targetDurationUs / 1000);
            check(src, generation);
            playlist = HlsMediaPlaylist.parse(uri, text(src, generation, uri));
        }
        synchronized (src) {
            check(src, generation);
            src.done = true;
        }
        player.wake();
    }

    // A direct file: its duration is the X-Content-Duration response header (seconds), else its length at the nominal
    // constant bitrate. With duration and length known the loaded bytes map to time and a later start uses a byte range;
    // without a length it is an endless stream whose bytes count at the nominal bitrate and that ends with its connection.
    private void loadFile(J.a_2 src, int generation, long fromUs) throws Exception {
        boolean timed = src.lengthBytes > 0 && src.durationUs != Util.TIME_UNSET;
        // Media3 seeks through the container's seek map; here time maps to bytes in proportion: 30
        // s into a 100 s file of 1,600,000 bytes opens at byte 480,000.
        long offset = timed ? (long) ((double) fromUs / src.durationUs * src.lengthBytes) : 0;
        x.h_2 data = src.dataSourceFactory.createDataSource();
        try {
            long length = data.open(new x.k_2(src.uri, 1, null, Collections.emptyMap(), offset, -1, 0));
            synchronized (src) {
                check(src, generation);
                if (offset == 0) {
                    src.lengthBytes = length;
                    src.durationUs = durationUs(data.getResponseHeaders());
                    // Media3 takes the duration from the container; here 1,600,000 bytes count as
                    // 100 s.
                    if (src.durationUs == Util.TIME_UNSET && length > 0) src.durationUs = length * 1_000_000 / NOMINAL_BYTES_PER_SECOND;
                }
                timed = src.lengthBytes > 0 && src.durationUs != Util.TIME_UNSET;
                src.bufferedStartUs = src.bufferedEndUs = timed ? (long) ((double) offset / src.lengthBytes * src.durationUs) : 0;
            }
            player.j.c(player::sourceChanged);
            byte[] buffer = new byte[65536];
            long position = offset;
            for (int count; (count = data.read(buffer, 0, buffer.length)) != -1; ) {
                position += count;
                long endUs = timed ? (long) ((double) position / src.lengthBytes * src.durationUs) : position * 1_000_000 / NOMINAL_BYTES_PER_SECOND;
                synchronized (src) {
                    check(src, generation);
                    src.bufferedEndUs = endUs;
                    allocator.hold(endUs, count);
                }
                player.wake();
                pace(src, generation, endUs);
            }
        } finally {
            data.close();
        }
        synchronized (src) {
            check(src, generation);
            src.done = true;
            if (timed) src.bufferedEndUs = src.durationUs;
        }
        player.wake();
    }

    private static long durationUs(Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> header : headers.entrySet())
            if ("X-Content-Duration".equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty())
                return Math.round(Double.parseDouble(header.getValue().get(0).trim()) * 1_000_000);
        return Util.TIME_UNSET;
    }
}
