// Stand-in for the (obfuscated) Media3 AssetDataSource.AssetDataSourceException used by the app in throws clauses.
package x;

import java.io.IOException;

/**
 * Extends IOException; Media3's extends DataSourceException.
 */
public final class a_2 extends IOException {
}
