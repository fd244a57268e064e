// Stand-in for the (obfuscated) Media3 MediaItem.LiveConfiguration used by the app.
package s;

public final class v_2 {
    public v_2(u_2 builder) {
    }
}
