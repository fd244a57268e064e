/*
 * Runnable that delivers a JSON result and an error to the activity. The three-argument
 * constructor fixes kind 2, and the four-argument one takes kind as given. Kind 0 goes to the
 * profile preferences refresh handler and 1 to invokePollActivationResult. Any other kind goes to
 * onPollActivationResult.
 */
package nl.briberio.nativeh96;

import org.json.JSONObject;

public final class NativeTvJsonTask implements Runnable {

   public final  int                    kind;

   public final  Exception              error;

   public final  NativeTvActivity       activity;

   public final  JSONObject             json;

   public NativeTvJsonTask(Exception error, NativeTvActivity activity, JSONObject json) {
      super();
      this.kind = 2;
      this.activity = activity;
      this.error = error;
      this.json = json;
   }

   public NativeTvJsonTask(NativeTvActivity activity, JSONObject json, Exception error, int kind) {
      super();
      this.kind = kind;
      this.activity = activity;
      this.json = json;
      this.error = error;
   }

   public void run() {
      int kind = this.kind;
      if (kind != 0) {
         if (kind != 1) {
            NativeTvActivity.onPollActivationResult(this.error, this.activity, this.json);
            // Without this return, every kind above 1 would also run the kind 1 handler below.
            return;
         }

         NativeTvActivity.invokePollActivationResult(this.error, this.activity, this.json);
      } else {
         NativeTvActivity.invokeRefreshProfilePreferencesResult(this.error, this.activity, this.json);
      }

   }
}
