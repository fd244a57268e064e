/*
 * Holds the editor views and dialog given at construction. On each click it passes them, with the
 * clicked view, to the activity's profile editor save handler. The create flag is final, so one
 * instance always reports the same mode. Only the activity handler decides what is saved and
 * whether the dialog closes.
 */
package nl.briberio.nativeh96;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Save button handler for the profile editor, forwarding both fields, the checkbox, the create flag and
 * the dialog.
 */
public final class NativeDialogClickListener implements View.OnClickListener {

   /**
    * Passed unchanged to the save handler on every click.
    */
   public final  boolean        create;

   public final  NativeTvActivity activity;

   public final  AlertDialog    dialog;

   public final  EditText       firstField;

   public final  EditText       secondField;

   public final  CheckBox       checkBox;

   public NativeDialogClickListener(AlertDialog dialog, CheckBox checkBox, EditText firstField, EditText secondField, NativeTvActivity activity, boolean create) {
      super();
      this.activity = activity;
      this.firstField = firstField;
      this.secondField = secondField;
      this.create = create;
      this.checkBox = checkBox;
      this.dialog = dialog;
   }

   public final void onClick(View view) {
      // The handler's argument order differs from the constructor's, with create placed before the
      // checkbox.
      NativeTvActivity.invokeProfileEditorSave(this.activity, this.firstField, this.secondField, this.create, this.checkBox, this.dialog, view);
   }
}
