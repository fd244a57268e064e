/*
 * Long-click listener that returns whatever the chosen adapter handler returns, so that handler
 * decides whether the long press is consumed. Kind 0 calls the item long-click handler and any
 * other kind the programme long-click handler.
 */
package nl.briberio.nativeh96;

import android.view.View;

public final class NativeCardLongClickListener implements View.OnLongClickListener {

   public final  int            kind;

   public final  NativeCardAdapter adapter;

   public final  NativeItem     item;

   public NativeCardLongClickListener(NativeCardAdapter adapter, NativeItem item, int kind) {
      super();
      this.kind = kind;
      this.adapter = adapter;
      this.item = item;
   }

   public boolean onLongClick(View view) {
      int kind = this.kind;
      boolean handled;
      if (kind != 0) {
         handled = NativeCardAdapter.onProgrammeLongClick(this.adapter, this.item, view);
      } else {
         handled = NativeCardAdapter.handleItemLongClick(this.adapter, this.item, view);
      }

      return handled;
   }
}
