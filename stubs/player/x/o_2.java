// Stand-in for the (obfuscated) Media3 DefaultHttpDataSource used by the app: a plain URLConnection GET (http, or file for
// local recordings).
package x;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class o_2 implements h_2 {
    private final String userAgent;
    private final int connectTimeoutMs, readTimeoutMs;
    private URLConnection connection;
    private InputStream input;

    // Redirects are followed within one protocol only; no default request properties are sent.
    public o_2(String userAgent, int connectTimeoutMs, int readTimeoutMs, boolean allowCrossProtocolRedirects, B.w_2 defaultRequestProperties) {
        this.userAgent = userAgent;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    /**
     * Listeners are ignored; Media3 tells them of every transfer.
     */
    @Override
    public void addTransferListener(z_2 listener) {
    }

    /** Returns the number of bytes from the position on, or C.LENGTH_UNSET (-1). */
    @Override
    public long open(k_2 dataSpec) throws i_2 {
        int status;
        try {
            connection = new URL(dataSpec.a.toString()).openConnection();
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
            if (dataSpec.position > 0) connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-");
            // A local file answers like a server that ignores the range.
            status = connection instanceof HttpURLConnection ? ((HttpURLConnection) connection).getResponseCode() : 200;
        } catch (IOException e) {
            close();
            throw new s_2("Unable to connect", e);
        }
        if (status < 200 || status > 299) {
            close();
            throw new u_2(status, dataSpec);
        }
        try {
            input = connection.getInputStream();
            // A server that ignores the range sends everything: skip to the position.
            for (long skip = status == 200 ? dataSpec.position : 0; skip > 0; ) {
                long skipped = input.skip(skip);
                if (skipped <= 0) throw new IOException("Position beyond the end");
                skip -= skipped;
            }
        } catch (IOException e) {
            close();
            throw new s_2("Unable to read", e);
        }
        long length = connection.getContentLengthLong();
        return length < 0 || status == 206 ? length : length - dataSpec.position;
    }

    /**
     * Reads to the end of the stream; Media3 stops once the DataSpec length is read.
     */
    @Override
    public int read(byte[] buffer, int offset, int length) throws s_2 {
        if (length == 0) return 0;
        try {
            return input.read(buffer, offset, length);
        } catch (IOException e) {
            throw new s_2("Read failed", e);
        }
    }

    @Override
    public Uri getUri() {
        return connection == null ? null : Uri.parse(connection.getURL().toString());
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return connection == null ? Collections.emptyMap() : connection.getHeaderFields();
    }

    @Override
    public void close() {
        try {
            if (input != null) input.close();
        } catch (IOException ignored) {
            // Closing is best effort, as in Media3.
        }
        if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
        input = null;
        connection = null;
    }
}
