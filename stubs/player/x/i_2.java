// Stand-in for the (obfuscated) Media3 DataSourceException used by the app.
package x;

import java.io.IOException;

public class i_2 extends IOException {
    /**
     * Has no reason code, unlike Media3's DataSourceException.
     */
    public i_2(String message, Throwable cause) {
        super(message, cause);
    }
}
