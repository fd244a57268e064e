/*
 * Runnable that acts on one update candidate for the activity. Kind 0 runs the native update check
 * and any other kind the download-and-install step. The candidate is fixed at construction, so
 * each step needs its own task.
 */
package nl.briberio.nativeh96;

public final class NativeTvCandidateTask implements Runnable {

   public final  int                    kind;

   public final  NativeTvActivity       activity;

   public final  NativeTvActivity.UpdateCandidate candidate;

   public NativeTvCandidateTask(NativeTvActivity activity, NativeTvActivity.UpdateCandidate candidate, int kind) {
      super();
      this.kind = kind;
      this.activity = activity;
      this.candidate = candidate;
   }

   public void run() {
      int kind = this.kind;
      if (kind != 0) {
         NativeTvActivity.invokeDownloadAndInstall(this.activity, this.candidate);
      } else {
         NativeTvActivity.invokeCheckForNativeUpdate(this.activity, this.candidate);
      }

   }
}
