/*
 * Dialog button listener that passes the dialog and the pressed button to one of four activity
 * handlers by kind. Kind 0 confirms clearing history, 1 runs a confirm action, 2 handles a choice
 * and any other kind confirms clearing favourites. The which argument is the framework's button
 * constant or the index of the chosen item.
 */
package nl.briberio.nativeh96;

import android.content.DialogInterface;

public final class NativeTvDialogClickListener implements DialogInterface.OnClickListener {

   public final  int                    kind;

   public final  NativeTvActivity       activity;

   public NativeTvDialogClickListener(NativeTvActivity activity, int kind) {
      super();
      this.kind = kind;
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      NativeTvActivity activity = this.activity;
      int kind = this.kind;
      if (kind != 0) {
         if (kind != 1) {
            if (kind != 2) {
               NativeTvActivity.confirmClearFavoritesCallback(activity, dialog, which);
            } else {
               NativeTvActivity.handleDialogChoice(activity, dialog, which);
            }
         } else {
            NativeTvActivity.confirmDialogAction(activity, dialog, which);
         }
      } else {
         NativeTvActivity.invokeConfirmClearHistory(activity, dialog, which);
      }
   }
}
