// Stand-in for the (obfuscated) Media3 MediaMetricsListener used by the app: d is its playback session.
package A;

import android.content.Context;
import android.media.metrics.PlaybackSession;

public final class t_2 {
    public final PlaybackSession d;

    public t_2(Context context, PlaybackSession session) {
        this.d = session;
    }
}
