// Stand-in for the (obfuscated) Media3 DataSource.Factory used by the app.
package x;

public interface g_2 {
    h_2 createDataSource();
}
