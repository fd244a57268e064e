/*
 * Maps an object to a long chosen by kind. Kind 0 gives the start time ExternalSubtitles reports
 * for the item, 1 a programme start time and 2 an archive time in milliseconds. Any other kind
 * gives a file's last-modified time.
 */
package nl.briberio.nativeh96;

import java.io.File;
import java.util.function.ToLongFunction;

import o0.a_2;

public final class NativeItemLongFunction implements ToLongFunction {

   public final  int kind;

   public NativeItemLongFunction(int kind) {
      super();
      this.kind = kind;
   }

   public final long applyAsLong(Object item) {
      long result;
      switch (this.kind) {

         case 0:
            result = ExternalSubtitles.startTimeOf((a_2)item);
            break;
         case 1:
            result = NativeTvActivity.programmeStartTime((NativeItem)item);
            break;
         case 2:
            result = NativeTvActivity.archivedAtMs((NativeItem)item);
            break;
         default:
            // File.lastModified returns 0 when the file does not exist or cannot be read.
            result = ((File)item).lastModified();
            break;
      }
      return result;
   }
}
