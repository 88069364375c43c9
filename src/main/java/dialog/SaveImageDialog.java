package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Tells where an image was saved, or that saving failed, with one OK button. The title and
 * message set last are the ones shown.
 */
public class SaveImageDialog extends DialogFragment {

    /**
     * The fields hold the text until onCreateDialog builds the dialog. They are not in the
     * arguments, so a recreated dialog shows empty strings.
     */
    private String title = "";
    private String message = "";

    public SaveImageDialog() {
    }

    public void showDialog(FragmentManager manager, String message) {
        this.message = message;
        show(manager, "SaveImageDialog");
    }

    public void setTitle(String title) {
        this.title = title;
        // Before the dialog exists, only the field changes, and onCreateDialog reads it.
        if (getDialog() != null) {
            getDialog().setTitle(title);
        }
    }

    public void setMessage(String message) {
        this.message = message;
        // The cast holds because onCreateDialog always builds an AlertDialog.
        if (getDialog() != null) {
            ((AlertDialog) getDialog()).setMessage(message);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener; it only closes the dialog.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
