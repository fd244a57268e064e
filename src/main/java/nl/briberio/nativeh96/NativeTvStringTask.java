/*
 * Runnable that passes one string to an activity action chosen by kind. Kind 0 searches the
 * catalogue, 1 starts a search, 2 shows a toast, 3 deletes a recording, 4 shows setting choices
 * and 5 confirms a clear. Each case returns, so the catalog refresh after the switch runs only for
 * kinds outside 0 to 5.
 */
package nl.briberio.nativeh96;

public final class NativeTvStringTask implements Runnable {

   public final  int                    kind;

   public final  NativeTvActivity       activity;

   public final  String                 text;

   public NativeTvStringTask(NativeTvActivity activity, String text, int kind) {
      super();
      this.kind = kind;
      this.activity = activity;
      this.text = text;
   }

   public void run() {
      switch (this.kind) {

         case 0:
            NativeTvActivity.searchCatalogue(this.activity, this.text);
            return;
         case 1:
            NativeTvActivity.startSearch(this.activity, this.text);
            return;
         case 2:
            NativeTvActivity.toastMessage(this.activity, this.text);
            return;
         case 3:
            NativeTvActivity.deleteRecording(this.activity, this.text);
            return;
         case 4:
            NativeTvActivity.showSettingChoices(this.activity, this.text);
            return;
         case 5:
            NativeTvActivity.confirmClear(this.activity, this.text);
            return;
         default:
      }

      NativeTvActivity.invokeRefreshCatalogFor(this.activity, this.text);
   }
}
