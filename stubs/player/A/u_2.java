// Stand-in for the (obfuscated) Media3 PlayerId.LogSessionIdApi31 used by the app: f is the LogSessionId, null meaning none.
package A;

public final class u_2 {
    public Object f;
}
