// Stand-in for the (obfuscated) Media3 Player.PositionInfo used by the app.
package s;

public final class PositionInfo {
    public final long positionMs;

    public PositionInfo(long positionMs) {
        this.positionMs = positionMs;
    }
}
