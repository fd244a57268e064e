// Stand-in for the (obfuscated) Media3 MediaMetadata used by the app only as a listener parameter type.
package s;

public final class MediaMetadata {
}
