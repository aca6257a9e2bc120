/*
 * Asks the user to confirm removing a genre. Yes hands the fragment's own arguments back unchanged
 * to the hosting Callbacks.NavigationListener through onNavigate with this fragment's tag. No
 * calls onReplace with the tag and an empty bundle. Whatever identifies the genre must be placed
 * in the arguments by the code that shows this dialog.
 */
package com.allenia.gamesome.v2.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.utils.Callbacks;

public class RemoveGenreDialog extends AppCompatDialogFragment {

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Attaching to an activity without Callbacks.NavigationListener throws, which protects the
        // casts in the click handlers.
        if (!(context instanceof Callbacks.NavigationListener)) {
            throw new ClassCastException(context.toString()
                    + " must implement YesNoListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build dialog
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_remove_genre_title)
                .setMessage(R.string.dialog_remove_genre_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    // The caller's bundle comes back as it was given. If no arguments were set,
                    // getArguments() returns null and null is passed.
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Positive button clicked
                        dialog.dismiss();
                        ((Callbacks.NavigationListener) getActivity()).onNavigate(getTag(), getArguments());
                    }
                })

                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    // No answer is data-free: the tag and an empty bundle only.
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                       // Negative button clicked
                        dialog.dismiss();
                        ((Callbacks.NavigationListener) getActivity()).onReplace(getTag(), Bundle.EMPTY);
                    }
                })

                .create();
    }
}
