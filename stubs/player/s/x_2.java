// Stand-in for the (obfuscated) Media3 MediaItem.RequestMetadata used by the app: a is EMPTY.
package s;

public final class x_2 {
    public static final x_2 a = new x_2();

    private x_2() {
    }
}
