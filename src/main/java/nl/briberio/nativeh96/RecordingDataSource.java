/*
 * Wraps another data source so that every byte it reads is also handed to NativeRecordingStore,
 * letting playback and recording share one download. open works out a segment key from the request
 * URI and keeps it until close, read passes each positive count to appendBytes with that key, and
 * close clears the key even when the wrapped close throws. Requests that are not recognised as TS
 * or M4S segments get an empty key, which appendBytes ignores. Instances are made only through
 * Factory, which wraps each source from another factory and gives all of them one shared store.
 */
package nl.briberio.nativeh96;

import android.net.Uri;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import x.a_2;
import x.d_2;
import x.h_2;
import x.p_2;

final class RecordingDataSource implements h_2 {
    private final h_2 delegate;
    private final NativeRecordingStore recordings;
    private String segmentKey = "";

    private RecordingDataSource(h_2 delegate,NativeRecordingStore recordings){this.delegate=delegate;this.recordings=recordings;}

    @Override public final void addTransferListener(x.z_2 listener){delegate.addTransferListener(listener);}
    /**
     * The key is set before the delegate opens. For example, a "url" query value of 10 characters
     * gets two '=' added to reach 12 before URL-safe Base64 decoding; if the decoded target,
     * stripped of its query and fragment, ends in .ts or .m4s, that decoded string becomes the
     * key.
     */
    @Override public final long open(x.k_2 dataSpec) throws UnsupportedEncodingException, s.G_2, x.i_2 {segmentKey=tsSegmentKey(dataSpec.a);return delegate.open(dataSpec);}

    /**
     * Counts of zero or less add nothing to the recording.
     */
    @Override public final int read(byte[] buffer,int offset,int length)throws x.A_2, a_2, d_2, p_2, x.s_2, x.w_2 {int count=delegate.read(buffer,offset,length);if(count>0)recordings.appendBytes(segmentKey,buffer,offset,count);return count;}
    @Override public final Uri getUri(){return delegate.getUri();}

    @Override public final Map<String, List<String>> getResponseHeaders(){return delegate.getResponseHeaders();}
    /**
     * The key is reset in finally, so even a failing close leaves no key for a later read on this
     * instance.
     */
    @Override public final void close()throws a_2, d_2, p_2, x.s_2, x.w_2 {try{delegate.close();}finally{segmentKey="";}}

    // Returns the key of a TS/M4S segment request (also when the target is passed Base64-encoded in "url"), or "" for other requests.
    private static String tsSegmentKey(Uri uri){String path=uri.getPath()==null?"":uri.getPath().toLowerCase();if(path.contains("/web/segment")||path.contains("/web/remux/"))return uri.toString();if(path.contains("/web/stream/")&&"ts".equalsIgnoreCase(uri.getQueryParameter("ext")))return uri.toString();String actual=uri.toString();String encoded=uri.getQueryParameter("url");if(encoded!=null&&!encoded.isEmpty())try{while(encoded.length()%4!=0)encoded+="=";actual=new String(Base64.decode(encoded,Base64.URL_SAFE|Base64.NO_WRAP),StandardCharsets.UTF_8);}catch(Exception ignored){}String lowered=actual.toLowerCase();String cleanPath=lowered.split("[?#]",2)[0];return cleanPath.endsWith(".ts")||cleanPath.endsWith(".m4s")?actual:"";}

    public static final class Factory implements x.g_2{
        private final x.g_2 delegate;
        private final NativeRecordingStore recordings;
        public Factory(x.g_2 delegate,NativeRecordingStore recordings){this.delegate=delegate;this.recordings=recordings;}
        /**
         * Each call wraps a fresh delegate source, but all wrappers share the one store, so the
         * segment deduplication covers all of them.
         */
        @Override public final h_2 createDataSource(){return new RecordingDataSource(delegate.createDataSource(),recordings);}
    }
}
