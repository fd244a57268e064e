/*
 * Runnable with three constructors, each of which fixes its own kind. Kind 0 passes a
 * saved-preferences result, error and flag to the activity. Kind 1 forwards two strings and a flag
 * to the activity's catalog opener. Kind 2 creates a MediaMetricsManager playback session,
 * registers a listener built from it when the flag is set, and stores the session's LogSessionId
 * under the target's lock.
 */
package nl.briberio.nativeh96;

import A.p_2;

import android.content.Context;
import android.media.metrics.LogSessionId;
import android.media.metrics.MediaMetricsManager;

import org.json.JSONObject;

import v.a_2;

public final class NativeMediaSessionTask implements Runnable {

   public final  int     kind;

   public final  Context context;

   public final  boolean flag;

   public final  Object  value;

   public final  Object  extra;

   public NativeMediaSessionTask(Context context, boolean flag, z.A_2 source, A.v_2 target) {
      super();
      this.kind = 2;
      this.context = context;
      this.flag = flag;
      this.value = source;
      this.extra = target;
   }

   public NativeMediaSessionTask(NativeTvActivity activity, String first, boolean flag, String second) {
      super();
      this.kind = 1;
      this.context = activity;
      this.value = first;
      this.flag = flag;
      this.extra = second;
   }

   public NativeMediaSessionTask(Exception error, NativeTvActivity activity, JSONObject json, boolean flag) {
      super();
      this.kind = 0;
      this.context = activity;
      this.value = json;
      this.extra = error;
      this.flag = flag;
   }

   public void run() {
      int kind = this.kind;
      if (kind != 0) {
         if (kind != 1) {
            Context context = this.context;
            boolean register = this.flag;
            z.A_2 source = (z.A_2)this.value;
            A.v_2 target = (A.v_2)this.extra;
            // getSystemService returns null when the media metrics service is unavailable; then no
            // listener is built and only a log line is written.
            MediaMetricsManager manager = (MediaMetricsManager)context.getSystemService("media_metrics");
            A.t_2 listener;
            if (manager == null) {
              listener = null;
            } else {
              listener = new A.t_2(context, manager.createPlaybackSession());
            }
            if (listener == null) {
              a_2.A("ExoPlayerImpl", "MediaMetricsService unavailable.");
            } else {
              // The flag decides only whether the new listener is added to the source's
              // collection; the session id is stored either way.
              if (register) {
                A.k_2 collector = source.s_3;
                collector.f.a(listener);
              }

              LogSessionId sessionId = listener.d.getSessionId();
              // The held id is read and replaced under target's lock, so code that also locks
              // target sees either the old id or the new one, never a partial update.
              synchronized(target) {
                A.u_2 idHolder = target.b;
                LogSessionId current = (LogSessionId)idHolder.f;
                LogSessionId none = LogSessionId.LOG_SESSION_ID_NONE;
                a_2.i(p_2.w(current));
                idHolder.f = sessionId;
              }
            }
         } else {
            NativeTvActivity.forwardOpenCatalog((NativeTvActivity)this.context, (String)this.value, this.flag, (String)this.extra);
         }
      } else {
         NativeTvActivity.savePreferencesCallback((Exception)this.extra, (NativeTvActivity)this.context, (JSONObject)this.value, this.flag);
      }

   }
}
