// Stand-in for the (obfuscated) Media3 DefaultAllocator used by the app: a is the number of bytes allocated.
package N;

public final class f_2 {
    // The stand-in player keeps no sample buffers, so nothing is ever allocated.
    public int a() {
        return 0;
    }
}
