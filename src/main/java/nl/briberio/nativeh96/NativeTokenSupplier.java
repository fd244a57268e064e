/*
 * Supplier that reads the token afresh on each get instead of caching it. Kind 0 asks the API
 * object for its current token and any other kind asks the player activity.
 */
package nl.briberio.nativeh96;

import java.util.function.Supplier;

public final class NativeTokenSupplier implements Supplier {

   public final  int    kind;

   public final  Object source;

   public NativeTokenSupplier(int kind, Object source) {
      super();
      this.kind = kind;
      this.source = source;
   }

   public final Object get() {
      Object token;
      if (this.kind != 0) {
         token = NativePlayerActivity.getToken((NativePlayerActivity)this.source);
      } else {
         token = ((NativeApi)this.source).currentToken();
      }

      return token;
   }
}
