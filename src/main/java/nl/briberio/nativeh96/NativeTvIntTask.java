/*
 * Runnable that sends one int to an activity handler chosen by kind. Kind 0 handles a profile tile
 * click, 1 focuses a home row, 2 shows a catch-up channel and 3 handles a PIN key. Any other kind
 * reports download progress.
 */
package nl.briberio.nativeh96;

public final class NativeTvIntTask implements Runnable {

   public final  int                    kind;

   public final  NativeTvActivity       activity;

   public final  int                    value;

   public NativeTvIntTask(NativeTvActivity activity, int value, int kind) {
      super();
      this.kind = kind;
      this.activity = activity;
      this.value = value;
   }

   public void run() {
      // Each case returns, so the progress call after the switch runs only for kinds outside 0 to
      // 3.
      switch (this.kind) {

         case 0:
            NativeTvActivity.onProfileTileClick(this.activity, this.value);
            return;
         case 1:
            NativeTvActivity.focusHomeRow(this.activity, this.value);
            return;
         case 2:
            NativeTvActivity.showCatchupChannel(this.activity, this.value);
            return;
         case 3:
            NativeTvActivity.onPinKey(this.activity, this.value);
            return;
         default:
      }

      NativeTvActivity.invokeDownloadProgress(this.activity, this.value);
   }
}
