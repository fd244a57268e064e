// Stand-in for the (obfuscated) Media3 listener event used by the app when a player release times out (kind 19).
package R;

import java.util.concurrent.TimeoutException;

import s.PlaybackException;
import s.PlayerListener;
import v.ListenerSet;

public final class k_2 implements ListenerSet.Event<PlayerListener> {
    public k_2(int kind) {
    }

    @Override
    public void invoke(PlayerListener listener) {
        listener.onPlayerError(new PlaybackException("Player release timed out", new TimeoutException()));
    }
}
