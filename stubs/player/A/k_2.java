// Stand-in for the (obfuscated) Media3 DefaultAnalyticsCollector used by the app: h its handler, f its listeners.
package A;

import android.os.Handler;
import android.os.Looper;

import v.ListenerSet;

public final class k_2 {
    public final v.s_2 h = new v.s_2(new Handler(Looper.getMainLooper()));
    public final ListenerSet<Object> f = new ListenerSet<>();
}
