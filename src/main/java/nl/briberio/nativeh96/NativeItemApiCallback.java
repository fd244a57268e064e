/*
 * API callback that forwards the result and error to the activity's programme display handler,
 * together with the item and flag captured at construction. The handler takes the error as its
 * first argument.
 */
package nl.briberio.nativeh96;

import org.json.JSONObject;

public final class NativeItemApiCallback implements NativeApi.Callback {

   public final  NativeTvActivity activity;

   public final  boolean          flag;

   public final  NativeItem       item;

   public NativeItemApiCallback(NativeTvActivity activity, NativeItem item, boolean flag) {
      super();
      this.activity = activity;
      this.item = item;
      this.flag = flag;
   }

   public final void complete(JSONObject result, Exception error) {
      NativeTvActivity.invokeShowProgrammes(error, this.item, this.activity, result, this.flag);
   }
}
