/*
 * Runnable that aligns a guide horizontal scroller through the card adapter. Kind 0 uses the
 * post-layout alignment and any other kind aligns at once. Both paths receive the same adapter and
 * scroller captured at construction.
 */
package nl.briberio.nativeh96;

import android.widget.HorizontalScrollView;

public final class NativeCardScrollTask implements Runnable {

   public final  int                    kind;

   public final NativeCardAdapter       adapter;

   public final HorizontalScrollView    scroller;

   public NativeCardScrollTask(NativeCardAdapter adapter, HorizontalScrollView scroller, int kind) {
      super();
      this.kind = kind;
      this.adapter = adapter;
      this.scroller = scroller;
   }

   public void run() {
      int kind = this.kind;
      if (kind != 0) {
         NativeCardAdapter.alignGuideScrollerNow(this.adapter, this.scroller);
      } else {
         NativeCardAdapter.alignGuideScrollerPostLayout(this.adapter, this.scroller);
      }

   }
}
