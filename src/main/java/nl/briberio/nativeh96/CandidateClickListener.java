/*
 * Carries an update candidate into a dialog button click and hands it, with the activity, dialog
 * and button index, to a static NativeTvActivity handler.
 */
package nl.briberio.nativeh96;

import android.content.DialogInterface;

/**
 * Mode 0 forwards to onUpdateLater. Any other mode goes to onUpdateConfirmed.
 */
public final class CandidateClickListener implements DialogInterface.OnClickListener {
    public final int mode; public final NativeTvActivity activity; public final NativeTvActivity.UpdateCandidate candidate;
    public CandidateClickListener(NativeTvActivity activity,NativeTvActivity.UpdateCandidate candidate,int mode){this.mode=mode;this.activity=activity;this.candidate=candidate;}
    /**
     * The dialog and which are passed through unchanged, and the listener keeps no state beyond
     * its three final fields.
     */
    @Override public final void onClick(DialogInterface dialog,int which){if(mode==0)NativeTvActivity.onUpdateLater(activity,candidate,dialog,which);else NativeTvActivity.onUpdateConfirmed(activity,candidate,dialog,which);}
}
