/*
 * Key listener whose return value, true when the event is consumed, comes from the handler chosen
 * by kind. Kind 0 passes a guide row layout to the card adapter's row key handler. Any other kind
 * passes the activity to its shell key handler.
 */
package nl.briberio.nativeh96;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

public final class NativeKeyListener implements View.OnKeyListener {

   public final  int    kind;

   public final  KeyEvent.Callback target;

   public NativeKeyListener(KeyEvent.Callback target, int kind) {
      super();
      this.kind = kind;
      this.target = target;
   }

   public boolean onKey(View view, int keyCode, KeyEvent event) {
      boolean handled;
      if (this.kind != 0) {
         handled = NativeTvActivity.forwardShellKeyEvent((NativeTvActivity)this.target, view, keyCode, event);
      } else {
         handled = NativeCardAdapter.onGuideRowKey((LinearLayout)this.target, view, keyCode, event);
      }

      return handled;
   }
}
