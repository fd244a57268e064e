/*
 * API callback that keeps the start time given at construction. On completion it passes that time,
 * with the error, activity and result, to the preferences-loaded handler.
 */
package nl.briberio.nativeh96;

import org.json.JSONObject;

public final class NativeTimedCallback implements NativeApi.Callback {

   public final  long           startTime;

   public final  NativeTvActivity activity;

   public NativeTimedCallback(NativeTvActivity activity, long startTime) {
      super();
      this.activity = activity;
      this.startTime = startTime;
   }

   public final void complete(JSONObject result, Exception error) {
      NativeTvActivity.onCustomerPreferencesLoaded(this.startTime, error, this.activity, result);
   }
}
