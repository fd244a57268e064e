// Stand-in for the (obfuscated) Media3 HttpDataSource.HttpDataSourceException used by the app.
package x;

public class s_2 extends i_2 {
    public s_2(String message, Throwable cause) {
        super(message, cause);
    }
}
