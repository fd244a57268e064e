// Stand-in for the (obfuscated) Media3 SubtitleParser.OutputOptions used by the app: c is allCues().
package o0;

public final class i_2 {
    public static final i_2 c = new i_2();

    private i_2() {
    }
}
