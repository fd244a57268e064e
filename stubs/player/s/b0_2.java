// Stand-in for the (obfuscated) Media3 MediaItem.DrmConfiguration.Builder used by the app.
package s;

public final class b0_2 {
}
