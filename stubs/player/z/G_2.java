// Stand-in for the (obfuscated) Media3 LoadControl.Parameters used by the app: b is the buffered duration ahead of the playhead in us.
package z;

public final class G_2 {
    public final long b;

    G_2(long bufferedDurationUs) {
        this.b = bufferedDurationUs;
    }
}
