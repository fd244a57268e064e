// Stand-in for the (obfuscated) Media3 MediaSource used by the app: one media item and what the player's loader learned of it.
package J;

import android.net.Uri;

import v.Util;

public final class a_2 {
    public final x.g_2 dataSourceFactory;
    public final Uri uri;
    public final boolean hls;
    /** Bumped to cancel the running load; loader writes happen under this object's lock. */
    public volatile int generation;
    /** Loaded media range, in microseconds from the start of the item (live: from where playback joined). */
    public volatile long bufferedStartUs, bufferedEndUs;
    public volatile long durationUs = Util.TIME_UNSET, liveEdgeUs, lengthBytes = -1;
    /** done: everything up to the end is loaded. */
    public volatile boolean live, done;
    public volatile D.HlsManifest manifest;
    public volatile s.TrackGroup audio;

    a_2(x.g_2 dataSourceFactory, s.z_2 mediaItem) {
        s.w_2 local = mediaItem.localConfiguration;
        this.dataSourceFactory = dataSourceFactory;
        this.uri = local == null ? null : local.uri;
        this.hls = local != null && "application/x-mpegURL".equals(local.mimeType);
    }
}
