/*
 * Defers one restart step of a PlaybackListener: the stored generation is handed unchanged to the
 * chosen static restart method, which takes the target listener as its first argument.
 */
package nl.briberio.nativeh96;

/**
 * Kind 0 to 2 restart playback after an error; any other kind restarts an ended stream.
 */
public final class PlayerStepRunnable implements Runnable {
    public final int kind;
    public final PlaybackListener target;
    public final int generation;

    public PlayerStepRunnable(PlaybackListener target, int generation, int kind) {
        this.kind = kind;
        this.target = target;
        this.generation = generation;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PlaybackListener.restartWhilePreparing(target, this.generation);
                return;
            case 1:
                PlaybackListener.restartAsM3u8(target, this.generation);
                return;
            case 2:
                PlaybackListener.restartAfterError(target, this.generation);
                return;
            // Negative kinds and any kind above 2 also end up here.
            default:
                PlaybackListener.restartAfterEnd(target, this.generation);
                return;
        }
    }
}
