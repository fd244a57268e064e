/*
 * Predicate whose test is chosen by kind. Kind 0 asks ExternalSubtitles whether the item has cues,
 * and kind 1 checks the item against favourites through the activity. The item is cast according
 * to kind, so the filtered collection must hold matching types.
 */
package nl.briberio.nativeh96;

import java.util.function.Predicate;

import o0.a_2;

public final class NativeItemPredicate implements Predicate {

   public final  int kind;

   public NativeItemPredicate(int kind) {
      super();
      this.kind = kind;
   }

   public final boolean test(Object item) {
      boolean result;
      switch (this.kind) {

         case 0:
            result = ExternalSubtitles.hasCues((a_2)item);
            break;
         case 1:
            result = NativeTvActivity.matchesFavoriteItem((NativeItem)item);
            break;
         // Every kind except 0 and 1 tests whether catch-up is available.
         default:
            result = NativeTvActivity.isCatchupAvailable((NativeItem)item);
            break;
      }
      return result;
   }
}
