/*
 * Click listener that dispatches to one of eight static handlers by kind. Kinds 0 to 6 call card
 * adapter handlers with the adapter and item: 0 favorite, 1 guide day, 2 guide axis, 3 series, 4
 * play, 5 programme and 6 row. Any other kind passes the activity and a Runnable to the activity's
 * add-navigation handler.
 */
package nl.briberio.nativeh96;

import android.view.View;

public final class NativeCardClickListener implements View.OnClickListener {

   public final  int    kind;

   /**
    * Card adapter for kinds 0 to 6 and activity otherwise; onClick casts by kind, so owner and
    * target must match the kind given.
    */
   public final  Object owner;

   public final  Object target;

   public NativeCardClickListener(Object owner, Object target, int kind) {
      super();
      this.kind = kind;
      this.owner = owner;
      this.target = target;
   }

   public void onClick(View view) {
      // Checks run from kind 0 upward, so a kind outside 0 to 6 is not rejected but falls through
      // to the add-navigation branch.
      int kind = this.kind;
      if (kind != 0) {
         if (kind != 1) {
            if (kind != 2) {
               if (kind != 3) {
                  if (kind != 4) {
                     if (kind != 5) {
                        if (kind != 6) {
                           NativeTvActivity.invokeAddNav((NativeTvActivity)this.owner, (Runnable)this.target, view);
                        } else {
                           NativeCardAdapter.onRowClick((NativeCardAdapter)this.owner, (NativeItem)this.target, view);
                        }
                     } else {
                        NativeCardAdapter.onProgrammeClick((NativeCardAdapter)this.owner, (NativeItem)this.target, view);
                     }
                  } else {
                     NativeCardAdapter.playItem((NativeCardAdapter)this.owner, (NativeItem)this.target, view);
                  }
               } else {
                  NativeCardAdapter.onSeriesClick((NativeCardAdapter)this.owner, (NativeItem)this.target, view);
               }
            } else {
               NativeCardAdapter.onGuideAxisClick((NativeCardAdapter)this.owner, (NativeItem)this.target, view);
            }
         } else {
            NativeCardAdapter.onGuideDayClick((NativeCardAdapter)this.owner, (NativeItem)this.target, view);
         }
      } else {
         NativeCardAdapter.onFavoriteClick((NativeCardAdapter)this.owner, (NativeItem)this.target, view);
      }

   }
}
