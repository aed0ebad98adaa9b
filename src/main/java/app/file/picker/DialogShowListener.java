/*
 * Chooses what to run when the picker's dialog is shown: one action when the first listed entry is
 * named "..", another otherwise. The picker is held weakly so this listener does not keep it
 * alive.
 */
package app.file.picker;

import android.app.AlertDialog;
import android.app.Dialog;

import app.file.picker.FileChooser.DialogAction;

import java.lang.ref.WeakReference;

public class DialogShowListener implements DialogAction {

    public static final DialogAction cancelDialog = Dialog::cancel;
    public static final DialogAction parentCancelDialog = Dialog::cancel;
    public DialogAction parentDirListener;
    public DialogAction fileListener;
    public WeakReference<FileChooser> pickerRef;

    public DialogShowListener(FileChooser fileChooser) {
        this.pickerRef = new WeakReference<>(fileChooser);
    }
    @Override
    public void onShow(AlertDialog dialog) {
        // pickerRef.get() returns null once the picker has been collected, so the picker must
        // outlive the dialog. An empty entry list takes the else branch.
        if (pickerRef.get().entries.size() > 0 && pickerRef.get().entries.get(0).getName().equals("..")) {
            if (parentDirListener != null) {
                parentDirListener.onShow(dialog);
            } else {
                // With no listener set, both branches fall back to Dialog::cancel, so the dialog
                // closes instead of staying open.
                parentCancelDialog.onShow(dialog);
            }
        } else if (fileListener != null) {
            fileListener.onShow(dialog);
        } else {
            cancelDialog.onShow(dialog);
        }

    }
}
