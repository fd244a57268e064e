// Stand-in for the (obfuscated) Media3 BasePlayer used by the app: a is the scratch window.
package X;

public abstract class BasePlayer {
    public final s.S_2 a = new s.S_2();

    /** isPlaying */
    public abstract boolean g();

    /** isCurrentMediaItemSeekable */
    public abstract boolean f();

    /** Seek within the current item; command 5 is COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM. */
    public abstract void i(int command, long positionMs);
}
