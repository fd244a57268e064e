// Stand-in for the (obfuscated) Media3 PlayerId used by the app: b holds the log session id.
package A;

public final class v_2 {
    public final u_2 b = new u_2();
}
