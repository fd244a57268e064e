// Stand-in for the (obfuscated) Media3 MediaItem.LiveConfiguration.Builder used by the app.
package s;

public final class u_2 {
}
