// Stand-in for the (obfuscated) Media3 IllegalSeekPositionException used by the app.
package s;

public final class q_2 extends IllegalStateException {
}
