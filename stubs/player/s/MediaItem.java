// Stand-in for the (obfuscated) Media3 MediaItem used by the app only as a listener parameter type.
package s;

public final class MediaItem {
}
