/*
 * Comparator for strings that delegates to one of three activity ordering rules by kind, passing
 * the activity and key each time. Kind 0 uses the home-country-first rule, kind 1 favourite
 * countries first, and any other kind favourite groups first. The sign of the result is the
 * delegate's.
 */
package nl.briberio.nativeh96;

import java.util.Comparator;

public final class NativeStringComparator implements Comparator {

   public final int kind;

   public final NativeTvActivity activity;

   public final String key;

   public NativeStringComparator(NativeTvActivity activity, String key, int kind) {
      super();
      this.kind = kind;
      this.activity = activity;
      this.key = key;
   }

   public final int compare(Object first, Object second) {
      int result;
      switch (this.kind) {

         case 0:
            result = NativeTvActivity.homeCountryFirst(this.activity, this.key, (String)first, (String)second);
            break;
         case 1:
            result = NativeTvActivity.favoriteCountriesFirst(this.activity, this.key, (String)first, (String)second);
            break;
         default:
            result = NativeTvActivity.favoriteGroupsFirst(this.activity, this.key, (String)first, (String)second);
             break;
      }
      return result;
   }
}
