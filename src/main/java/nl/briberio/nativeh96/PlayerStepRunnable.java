package nl.briberio.nativeh96;

/**
 * Kind 0 to 2 select one of three error dispatchers; any other kind dispatches a playback state.
 */
public final class PlayerStepRunnable implements Runnable {
    public final int kind;
    public final PlaybackListener target;
    public final int intArg;

    public PlayerStepRunnable(PlaybackListener target, int intArg, int kind) {
        this.kind = kind;
        this.target = target;
        this.intArg = intArg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PlaybackListener.dispatchPlayerError4(target, this.intArg);
                return;
            case 1:
                PlaybackListener.dispatchPlayerError5(target, this.intArg);
                return;
            case 2:
                PlaybackListener.dispatchPlayerError6(target, this.intArg);
                return;
            default:
                PlaybackListener.dispatchPlaybackState2(target, this.intArg);
                return;
        }
    }
}
