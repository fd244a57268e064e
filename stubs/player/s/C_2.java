// Stand-in for the (obfuscated) Media3 MediaMetadata used by the app: B is EMPTY.
package s;

public final class C_2 {
    public static final C_2 B = new C_2();

    private C_2() {
    }
}
