// Stand-in for the (obfuscated) Media3 HttpDataSource.InvalidResponseCodeException used by the app: h the request, j the status.
package x;

public final class u_2 extends s_2 {
    public final k_2 h;
    public final int j;

    public u_2(int responseCode, k_2 dataSpec) {
        super("Response code: " + responseCode, null);
        this.h = dataSpec;
        this.j = responseCode;
    }
}
