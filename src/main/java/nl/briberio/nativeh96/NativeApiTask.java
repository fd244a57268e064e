/*
 * Runnable that makes one of three deferred static calls, chosen by kind. Kind 0 opens an API
 * session and kind 1 fetches a session token. Any other value applies a JSON response to the TV
 * activity.
 */
package nl.briberio.nativeh96;

import org.json.JSONObject;

public final class NativeApiTask implements Runnable {

   public final  int    kind;

   public final  Object owner;

   /**
    * Holds a callback for kinds 0 and 1 and a JSONObject otherwise; if kind and argument don't
    * match, the cast in run throws ClassCastException.
    */
   public final  Object argument;

   public NativeApiTask(Object owner, Object argument, int kind) {
      super();
      this.kind = kind;
      this.owner = owner;
      this.argument = argument;
   }

   public void run() {
      int kind = this.kind;
      if (kind != 0) {
         if (kind != 1) {
            NativeTvActivity.applyJsonResponse((NativeTvActivity)this.owner, (JSONObject)this.argument);
         } else {
            NativeApi.fetchSessionToken((NativeApi)this.owner, (NativeApi.Callback)this.argument);
         }
      } else {
         NativeApi.openSession((NativeApi)this.owner, (NativeApi.Callback)this.argument);
      }

   }
}
