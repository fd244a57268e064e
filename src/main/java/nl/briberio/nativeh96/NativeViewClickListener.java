/*
 * Click listener that maps kind to one of eight actions. Kinds 0 to 6 pass the activity and the
 * clicked view to its handlers for deleting a profile, customising home, search, refreshing the
 * catalog, switching profile, creating a profile and editing a profile. Any other kind treats the
 * target as a Runnable and passes it with the view to runOnClick.
 */
package nl.briberio.nativeh96;

import android.view.View;

public final class NativeViewClickListener implements View.OnClickListener {

   public final  int    kind;

   /**
    * The activity for kinds 0 to 6 and a Runnable otherwise; a mismatch throws ClassCastException
    * on click.
    */
   public final  Object target;

   public NativeViewClickListener(int kind, Object target) {
      super();
      this.kind = kind;
      this.target = target;
   }

   public void onClick(View view) {
      switch (this.kind) {

         case 0:
            NativeTvActivity.onDeleteProfileClick((NativeTvActivity)this.target, view);
            return;
         case 1:
            NativeTvActivity.onCustomizeHomeClick((NativeTvActivity)this.target, view);
            return;
         case 2:
            NativeTvActivity.onSearchClick((NativeTvActivity)this.target, view);
            return;
         case 3:
            NativeTvActivity.onRefreshCatalogClick((NativeTvActivity)this.target, view);
            return;
         case 4:
            NativeTvActivity.onSwitchProfileClick((NativeTvActivity)this.target, view);
            return;
         case 5:
            NativeTvActivity.onNewProfileClick((NativeTvActivity)this.target, view);
            return;
         case 6:
            NativeTvActivity.onEditProfileClick((NativeTvActivity)this.target, view);
            return;
         default:
            NativeTvActivity.runOnClick((Runnable)this.target, view);
      }
   }
}
