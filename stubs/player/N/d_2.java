// Stand-in for the (obfuscated) Media3 BandwidthMeter EventDispatcher.HandlerAndListener used by the app: b listener, c released.
package N;

public final class d_2 {
    public final Object b;
    public boolean c;

    public d_2(Object listener) {
        this.b = listener;
    }
}
