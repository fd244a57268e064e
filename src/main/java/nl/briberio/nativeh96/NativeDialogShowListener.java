/*
 * Captures the editor's dialog, fields, checkbox and create flag once. When the framework reports
 * the dialog as shown, it forwards them to the activity's shown handler. The interface instance
 * passed to onShow also goes to the handler, so when this listener is set on the captured dialog,
 * the handler gets the same dialog in both typed and interface form.
 */
package nl.briberio.nativeh96;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Show listener for the profile editor dialog that hands the dialog, both fields, the checkbox and
 * the create flag to the activity.
 */
public final class NativeDialogShowListener implements DialogInterface.OnShowListener {

   /**
    * Fixed at construction and forwarded unchanged to the shown handler.
    */
   public final  boolean        create;

   public final  NativeTvActivity activity;

   public final  AlertDialog    dialog;

   public final  EditText       firstField;

   public final  EditText       secondField;

   public final  CheckBox       checkBox;

   public NativeDialogShowListener(AlertDialog dialog, CheckBox checkBox, EditText firstField, EditText secondField, NativeTvActivity activity, boolean create) {
      super();
      this.activity = activity;
      this.dialog = dialog;
      this.firstField = firstField;
      this.secondField = secondField;
      this.create = create;
      this.checkBox = checkBox;
   }

   public final void onShow(DialogInterface shownDialog) {
      NativeTvActivity.onProfileEditorShown(this.activity, this.dialog, this.firstField, this.secondField, this.create, this.checkBox, shownDialog);
   }
}
