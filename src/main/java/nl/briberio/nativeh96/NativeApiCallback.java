/*
 * Routes an API completion to one of two static handlers, chosen by which constructor built the
 * object. The NativeApi constructor sets kind 0, which sends the owner, JSON array and key to the
 * batch handler. The activity constructor sets kind 1, which sends the key and string payload to
 * the lookup handler.
 */
package nl.briberio.nativeh96;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NativeApiCallback implements NativeApi.Callback {

   public final  int    kind;

   public final  Object owner;

   /**
    * Typed as Object so one class can hold either constructor's payload; complete casts it back
    * according to kind.
    */
   public final  Object payload;

   public final  String key;

   public NativeApiCallback(NativeApi owner, JSONArray payload, String key) {
      super();
      this.kind = 0;
      this.owner = owner;
      this.payload = payload;
      this.key = key;
   }

   public NativeApiCallback(NativeTvActivity owner, String key, String payload) {
      super();
      this.kind = 1;
      this.owner = owner;
      this.key = key;
      this.payload = payload;
   }

   public void complete(JSONObject result, Exception error) {
      // Only the two constructors set kind, so the default branch is reached only for kind 1.
      switch (this.kind) {

         case 0:
            NativeApi.handleBatchResult((NativeApi)this.owner, (JSONArray)this.payload, this.key, result, error);
            return;
         default:
            NativeTvActivity.handleLookupResult((NativeTvActivity)this.owner, this.key, (String)this.payload, result, error);
      }
   }
}
