// Stand-in for the (obfuscated) Media3 MediaItem.LocalConfiguration used by the app.
package s;

import android.net.Uri;

import java.util.List;

public final class w_2 {
    public final Uri uri;
    public final String mimeType;

    public w_2(Uri uri, String mimeType, Object drmConfiguration, List<?> streamKeys, List<?> subtitleConfigurations, long imageDurationMs) {
        this.uri = uri;
        this.mimeType = mimeType;
    }
}
