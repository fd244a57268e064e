// Stand-in for the (obfuscated) Media3 listener event used by the app to report a volume change.
package z;

import s.PlayerListener;
import v.ListenerSet;

public final class s_2 implements ListenerSet.Event<PlayerListener> {
    private final float volume;

    public s_2(float volume) {
        this.volume = volume;
    }

    @Override
    public void invoke(PlayerListener listener) {
        listener.onVolumeChanged(volume);
    }
}
