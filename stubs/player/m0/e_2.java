// Stand-in for the (obfuscated) Media3 DefaultHttpDataSource.Factory used by the app: h allowCrossProtocolRedirects, j userAgent.
package m0;

public final class e_2 implements x.g_2 {
    public boolean h;
    public String j;

    public e_2(int kind) {
    }

    @Override
    public x.h_2 createDataSource() {
        return new x.o_2(j, 8000, 8000, h, null);
    }
}
