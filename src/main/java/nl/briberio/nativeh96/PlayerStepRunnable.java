package nl.briberio.nativeh96;

/**
 * Kind 0 to 2 select one of three error dispatchers; any other kind dispatches a playback state.
 */
public final class PlayerStepRunnable implements Runnable {
    public final int kind;
    public final NativePlayerActivity$4 target;
    public final int intArg;

    public PlayerStepRunnable(NativePlayerActivity$4 target, int intArg, int kind) {
        this.kind = kind;
        this.target = target;
        this.intArg = intArg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                NativePlayerActivity$4.dispatchPlayerError4(target, this.intArg);
                return;
            case 1:
                NativePlayerActivity$4.dispatchPlayerError5(target, this.intArg);
                return;
            case 2:
                NativePlayerActivity$4.dispatchPlayerError6(target, this.intArg);
                return;
            default:
                NativePlayerActivity$4.dispatchPlaybackState2(target, this.intArg);
                return;
        }
    }
}
