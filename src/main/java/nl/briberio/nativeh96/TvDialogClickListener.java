/*
 * Binds an AlertDialog and its EditText to a click, passing both, with the clicked view, to
 * NativeTvActivity.runSearchClick.
 */
package nl.briberio.nativeh96;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

public final class TvDialogClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final EditText input;
    public final NativeTvActivity activity;

    /**
     * The editText parameter is stored as input, and the listener itself reads nothing from it.
     */
    public TvDialogClickListener(AlertDialog dialog, EditText editText, NativeTvActivity activity) {
        this.activity = activity;
        this.input = editText;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        NativeTvActivity.runSearchClick(this.activity, this.input, this.dialog, view);
    }
}
