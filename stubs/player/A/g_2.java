// Stand-in for the (obfuscated) Media3 task used by the app to release an analytics collector (kind 0).
package A;

public final class g_2 implements Runnable {
    private final k_2 collector;

    public g_2(int kind, k_2 collector) {
        this.collector = collector;
    }

    @Override
    public void run() {
        collector.f.d();
    }
}
