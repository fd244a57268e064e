// Stand-in for the (obfuscated) Media3 MediaItem.ClippingProperties used by the app.
package s;

public final class t_2 {
    public t_2(R.s_2 builder) {
    }
}
