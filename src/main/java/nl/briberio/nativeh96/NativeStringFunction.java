/*
 * Function from a string key. Kind 0 returns NativeDatabase.newLock for the key and any other kind
 * returns NativeTvActivity.waitersFor it.
 */
package nl.briberio.nativeh96;

import java.util.function.Function;

public final class NativeStringFunction implements Function {

   public final  int kind;

   public NativeStringFunction(int kind) {
      super();
      this.kind = kind;
   }

   public final Object apply(Object key) {
      Object result;
      if (this.kind != 0) {
         result = NativeTvActivity.waitersFor((String)key);
      } else {
         result = NativeDatabase.newLock((String)key);
      }

      return result;
   }
}
