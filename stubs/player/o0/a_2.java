// Stand-in for the (obfuscated) Media3 CuesWithTiming used by the app: a cues, b start and d end in microseconds.
package o0;

import java.util.List;

public final class a_2 {
    public final List<u.b_2> a;
    public final long b, d;

    public a_2(List<u.b_2> cues, long startTimeUs, long endTimeUs) {
        this.a = cues;
        this.b = startTimeUs;
        this.d = endTimeUs;
    }
}
