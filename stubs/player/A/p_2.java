// Stand-in for the (obfuscated) Media3 API 31 helper used by the app: w tells whether no log session id is set yet.
package A;

import android.media.metrics.LogSessionId;

public final class p_2 {
    private p_2() {
    }

    public static boolean w(LogSessionId current) {
        return current == null || LogSessionId.LOG_SESSION_ID_NONE.equals(current);
    }
}
