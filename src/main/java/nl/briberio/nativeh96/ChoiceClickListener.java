/*
 * Routes a dialog list click to one of three NativeTvActivity handlers by mode, passing the
 * choices array and the clicked index through unchanged.
 */
package nl.briberio.nativeh96;

import android.content.DialogInterface;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final int mode; public final NativeTvActivity activity; public final String[] choices;
    public ChoiceClickListener(NativeTvActivity activity,String[] choices,int mode){this.mode=mode;this.activity=activity;this.choices=choices;}
    /**
     * Modes 0 and 1 are explicit; any other value goes to onChoiceSelected.
     */
    @Override public final void onClick(DialogInterface dialog,int which){if(mode==0)NativeTvActivity.onLiveQualityChosen(activity,choices,dialog,which);else if(mode==1)NativeTvActivity.invokeChooseSubtitleLanguage(activity,choices,dialog,which);else NativeTvActivity.onChoiceSelected(activity,choices,dialog,which);}
}
