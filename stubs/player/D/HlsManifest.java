// Stand-in for the (obfuscated) Media3 HlsManifest used by the app: a is the media playlist played.
package D;

public final class HlsManifest {
    public final HlsMediaPlaylist a;

    public HlsManifest(HlsMediaPlaylist mediaPlaylist) {
        this.a = mediaPlaylist;
    }
}
