// Stand-in for the (obfuscated, unnamed) Media3 wake lock, wifi lock and audio-noisy managers the app releases: the stand-in holds no device locks.
package z;

public final class WakeLockManager {
    /** setEnabled(false) of the audio-noisy manager */
    public void b() {
    }

    /** setStayAwake */
    public void c(boolean stayAwake) {
    }
}
