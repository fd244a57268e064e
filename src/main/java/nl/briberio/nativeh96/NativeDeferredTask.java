/*
 * Runnable that carries up to three untyped arguments and, when run, casts them for one of eight
 * static calls picked by kind. Kinds 0 to 2 bind a card row or load or apply an image. Kinds 3 to
 * 6 handle a finished or failed update download and showing search results. Any other kind reports
 * the end of a catalog refresh.
 */
package nl.briberio.nativeh96;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class NativeDeferredTask implements Runnable {

   public final  int    kind;

   /**
    * What first, second and third mean depends on kind; a mismatched pairing throws
    * ClassCastException in run.
    */
   public final  Object first;

   public final  Object second;

   public final  Object third;

   public NativeDeferredTask(Object first, Object second, Object third, int kind) {
      super();
      this.kind = kind;
      this.first = first;
      this.second = second;
      this.third = third;
   }

   public void run() {
      // Every case returns, so only kinds outside 0 to 6 reach the call after the switch.
      switch (this.kind) {

         case 0:
            NativeCardAdapter.bindItemRow((NativeItem)this.first, (NativeCardAdapter.Holder)this.second, (LinearLayout)this.third);
            return;
         case 1:
            NativeImageLoader.applyBitmapIfTagMatches((String)this.first, (ImageView)this.second, (Bitmap)this.third);
            return;
         case 2:
            NativeImageLoader.loadImageTask((NativeImageLoader)this.first, (String)this.second, (ImageView)this.third);
            return;
         case 3:
            NativeTvActivity.onUpdateDownloaded((NativeTvActivity)this.first, (File)this.second, (NativeTvActivity.UpdateCandidate)this.third);
            return;
         case 4:
            NativeTvActivity.invokeDownloadFailure((NativeTvActivity)this.first, (NativeTvActivity.UpdateCandidate)this.second, (Exception)this.third);
            return;
         case 5:
            NativeTvActivity.invokeShowSearch((NativeTvActivity)this.first, (List)this.second, (String)this.third);
            return;
         case 6:
            NativeTvActivity.showSearchResultsCallback((NativeTvActivity)this.first, (String)this.second, (ArrayList)this.third);
            return;
         default:
      }

      NativeTvActivity.onCatalogRefreshFinished((NativeTvActivity)this.first, (String)this.second, (Exception)this.third);
   }
}
