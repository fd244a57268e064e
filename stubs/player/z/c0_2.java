// Stand-in for the (obfuscated) Media3 PlaylistTimeline used by the app: d is the window count; windows describe what the loader learned.
package z;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import v.Util;

public final class c0_2 extends s.Timeline {
    final List<z_2> holders;
    public final int d;

    /**
     * The shuffle order is ignored, unlike PlaylistTimeline, which uses it.
     */
    public c0_2(List<z_2> holders, J.h0_2 shuffleOrder) {
        this.holders = new ArrayList<>(holders);
        this.d = holders.size();
    }

    @Override
    public boolean p() {
        return d == 0;
    }

    // A live window starts where its edge minus the joined span lies on the wall clock.
    @Override
    public s.S_2 m(int windowIndex, s.S_2 window, long defaultPositionProjectionUs) {
        J.a_2 source = holders.get(windowIndex).source;
        window.d = source.manifest;
        window.f = window.g = Util.TIME_UNSET;
        if (source.live) {
            long now = System.currentTimeMillis();
            window.g = now - SystemClock.elapsedRealtime();
            window.f = now - source.liveEdgeUs / 1000;
        }
        return window;
    }
}
