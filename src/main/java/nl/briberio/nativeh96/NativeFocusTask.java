/*
 * Runnable for deferred focus and dialog steps. Kind 0 focuses a new list in the card adapter,
 * kind 1 requests focus on a button and kind 2 dismisses an alert dialog. Any other kind forwards
 * a grid layout to the PIN dialog layout handler.
 */
package nl.briberio.nativeh96;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.GridLayout;

public final class NativeFocusTask implements Runnable {

   public final  int kind;

   public final  Object target;

   public NativeFocusTask(int kind, Object target) {
      super();
      this.kind = kind;
      this.target = target;
   }

   public void run() {
      int kind = this.kind;
      if (kind != 0) {
         if (kind != 1) {
            if (kind != 2) {
               NativeTvActivity.forwardPinDialogLayout((GridLayout)this.target);
            } else {
               ((AlertDialog)this.target).dismiss();
            }
         } else {
            ((Button)this.target).requestFocus();
         }
      } else {
         NativeCardAdapter.focusNewList((NativeCardAdapter)this.target);
      }

   }
}
