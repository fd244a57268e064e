// Stand-in for the (obfuscated) Media3 DefaultBandwidthMeter used by the app: c.f are its registered listeners.
package N;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class h_2 implements e_2 {
    public final EventDispatcher c = new EventDispatcher();

    // Nothing is measured, so the initial estimates are not kept.
    public h_2(Context context, Map<Integer, Long> initialBitrateEstimates) {
    }

    public static final class EventDispatcher {
        public final CopyOnWriteArrayList<d_2> f = new CopyOnWriteArrayList<>();
    }
}
