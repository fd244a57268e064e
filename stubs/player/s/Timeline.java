// Stand-in for the (obfuscated) Media3 Timeline used by the app.
package s;

public abstract class Timeline {
    /** isEmpty */
    public abstract boolean p();

    /** getWindow: fills and returns the given window. */
    public abstract S_2 m(int windowIndex, S_2 window, long defaultPositionProjectionUs);
}
