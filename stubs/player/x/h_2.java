// Stand-in for the (obfuscated) Media3 DataSource used by the app; the throws clauses are the ones RecordingDataSource relays.
package x;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public interface h_2 {
    void addTransferListener(z_2 listener);

    long open(k_2 dataSpec) throws UnsupportedEncodingException, s.G_2, i_2;

    int read(byte[] buffer, int offset, int length) throws A_2, a_2, d_2, p_2, s_2, w_2;

    Uri getUri();

    Map<String, List<String>> getResponseHeaders();

    void close() throws a_2, d_2, p_2, s_2, w_2;
}
