// Stand-in for the Media3 ExoPlayer interface used by the app; the one implementation is z.ExoPlayerImpl.
package androidx.media3.exoplayer;

public interface ExoPlayer extends s.Player {
}
