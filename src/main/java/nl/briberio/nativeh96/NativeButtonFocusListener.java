/*
 * Focus listener that forwards the button it was built with, plus the view and focus state, to the
 * activity. Kind 0 goes to the list focus handler and any other kind to the profile focus handler.
 */
package nl.briberio.nativeh96;

import android.view.View;
import android.widget.Button;

public final class NativeButtonFocusListener implements View.OnFocusChangeListener {

   public final  int    kind;

   public final  Button button;

   public NativeButtonFocusListener(Button button, int kind) {
      super();
      this.kind = kind;
      this.button = button;
   }

   public void onFocusChange(View view, boolean hasFocus) {
      int kind = this.kind;
      if (kind != 0) {
         NativeTvActivity.invokeProfileFocusChange(this.button, view, hasFocus);
      } else {
         NativeTvActivity.forwardListFocusChange(this.button, view, hasFocus);
      }

   }
}
