// Stand-in for the (obfuscated) Media3 MediaItem.ClippingConfiguration.Builder used by the app.
package R;

public final class s_2 {
}
