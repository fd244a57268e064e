package nl.briberio.nativeh96;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Kind 0 restarts the player with the audio fix, its String payload the session id; every other
 * kind treats payload as an ArrayList of loaded items.
 */
public final class DeferredActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int intArg;
    public final Serializable payload;

    public DeferredActionRunnable(Object target, int intArg, Serializable payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.intArg = intArg;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PlaybackListener.restartWithAudioFix((PlaybackListener) this.target, this.intArg, (String) this.payload);
                return;
            default:
                NativeTvActivity.applyLoadedItems((NativeTvActivity) this.target, this.intArg, (ArrayList) this.payload);
                return;
        }
    }
}
