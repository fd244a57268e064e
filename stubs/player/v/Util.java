// Stand-in for the (obfuscated) Media3 Util used by the app.
package v;

import android.os.Build;
import android.os.SystemClock;

public final class Util {
    /** C.TIME_UNSET */
    public static final long TIME_UNSET = -9223372036854775807L;
    public static final String b = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + Build.VERSION.SDK_INT;

    private Util() {
    }

    /** msToUs */
    public static long L(long timeMs) {
        // Unlike Media3, which passes C.TIME_END_OF_SOURCE through unchanged here and in usToMs,
        // this stub converts it.
        return timeMs == TIME_UNSET ? timeMs : timeMs * 1000;
    }

    /** usToMs */
    public static long W(long timeUs) {
        return timeUs == TIME_UNSET ? timeUs : timeUs / 1000;
    }

    /** getNowUnixTimeMs */
    public static long x(long elapsedRealtimeEpochOffsetMs) {
        return elapsedRealtimeEpochOffsetMs == TIME_UNSET ? System.currentTimeMillis() : SystemClock.elapsedRealtime() + elapsedRealtimeEpochOffsetMs;
    }

    /** constrainValue */
    public static float g(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }
}
