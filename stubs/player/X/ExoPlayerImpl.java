// Stand-in for the (obfuscated) Media3 player facet the app's listener casts to for seekTo(command, position).
package X;

public abstract class ExoPlayerImpl extends BasePlayer {
    public final void seekTo(int command, long positionMs) {
        i(command, positionMs);
    }
}
