/*
 * Asks the user to confirm the found games in a yes/no alert and reports the answer to the hosting
 * Callbacks.NavigationListener activity. Yes calls onNavigate and no calls onReplace, each with
 * this fragment's tag and an empty bundle. The dialog is made non-cancelable, so the user can
 * close it only through one of the two buttons, and each button reports back.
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

public class ConfirmGamesDialog extends AppCompatDialogFragment {

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The activity passed in is tested directly. Throwing ClassCastException here means the
        // casts in the click handlers cannot fail later.
        if (!(context instanceof Callbacks.NavigationListener)) {
            throw new ClassCastException(context.toString()
                    + " must implement YesNoListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside touches no longer close the dialog, so the user cannot leave it
        // without sending either onNavigate or onReplace.
        setCancelable(false);
        // Build dialog
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_confirm_games_title)
                .setMessage(R.string.dialog_confirm_games_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Positive button clicked
                        dialog.dismiss();
                        ((Callbacks.NavigationListener) getActivity()).onNavigate(getTag(), Bundle.EMPTY);
                    }
                })

                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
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
