// Stand-in for the (obfuscated) Media3 Timeline.Window used by the app: d manifest, f windowStartTimeMs, g elapsedRealtimeEpochOffsetMs.
package s;

public final class S_2 {
    public Object d;
    public long f, g;
}
