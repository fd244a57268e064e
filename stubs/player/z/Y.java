// Stand-in for the (obfuscated) Media3 PlaybackInfo used by the app: a timeline, b/k period ids, e state, q/r/s_3 buffered, total buffered and position in us.
package z;

import java.util.Collections;

public final class Y implements Cloneable {
    public s.Timeline a = new c0_2(Collections.emptyList(), null);
    public z_2 b = new z_2(new Object(), null), k = b;
    public int e = 1;
    public boolean p;
    public long q, r, s_3;

    /** copyWithEstimatedPosition: the stand-in keeps the position elsewhere, so a plain copy. */
    public Y a() {
        return copy();
    }

    /** copyWithLoadingMediaPeriodId */
    public Y c(z_2 loadingMediaPeriodId) {
        Y info = copy();
        info.k = loadingMediaPeriodId;
        return info;
    }

    Y copy() {
        try {
            return (Y) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
