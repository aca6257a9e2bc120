/*
 * Asks the user to confirm clearing all ROMs and reports the answer to the hosting activity, which
 * must implement Callbacks.NavigationListener. Pressing yes calls onNavigate and pressing no calls
 * onReplace. Both calls pass this fragment's tag and an empty bundle. The activity therefore tells
 * the answers apart by which method is called, and tells this dialog apart from others by the tag
 * it was shown with.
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

public class ClearAllRomsDialog extends AppCompatDialogFragment {

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The test is on getActivity(), which refers to the activity being attached once
        // super.onAttach has run. Throwing here means the casts in both click handlers cannot fail
        // later.
        if (!(getActivity() instanceof Callbacks.NavigationListener)) {
            throw new ClassCastException(context.toString()
                    + " must implement YesNoListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build dialog
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_clear_all_roms_title)
                .setMessage(R.string.dialog_clear_all_roms_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    // getTag() is the tag passed when the dialog was shown, so showing it without
                    // a tag sends null as the id.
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
