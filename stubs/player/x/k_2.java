// Stand-in for the (obfuscated) Media3 DataSpec used by the app: a is the uri.
package x;

import android.net.Uri;

import java.util.Map;

public final class k_2 {
    public final Uri a;
    final long position;

    /**
     * Method, body, headers, length and flags are dropped here; Media3's DataSpec keeps them.
     */
    public k_2(Uri uri, int httpMethod, byte[] httpBody, Map<String, String> httpRequestHeaders, long position, long length, int flags) {
        this.a = uri;
        this.position = position;
    }
}
