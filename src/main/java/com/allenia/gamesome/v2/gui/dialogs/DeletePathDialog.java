/*
 * Asks the user to confirm deleting one path, which the caller supplies in the arguments under
 * "PATH". On yes, the path goes to the activity's Callbacks.NavigationListener through onNavigate
 * with the fixed id "DELETE_PATH", inside a bundle under the lowercase key "path". On no,
 * onReplace is called with the path itself as the id and an empty bundle.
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

public class DeletePathDialog extends AppCompatDialogFragment{

    /**
     * Read from the arguments in onCreate. It stays null when there are no arguments, and then yes
     * sends null under "path" and no passes null as the id.
     */
    private String path;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (!(context instanceof Callbacks.NavigationListener)) {
            throw new ClassCastException(context.toString()
                    + " must implement YesNoListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so path is set before any click handler can read
        // it. The fragment keeps its arguments when it is recreated, so the path is read again
        // then.
        if(getArguments() != null){
            path = getArguments().getString("PATH");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build dialog
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_delete_path_title)
                .setMessage(R.string.dialog_delete_path_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Positive button clicked
                        dialog.dismiss();
                        // The id is the constant "DELETE_PATH" rather than the tag. The key "path"
                        // differs in case from the argument key "PATH".
                        Bundle data = new Bundle();
                        data.putString("path", path);
                        ((Callbacks.NavigationListener) getActivity()).onNavigate("DELETE_PATH", data);
                    }
                })

                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    // The negative handler uses the path itself as the onReplace id instead of the
                    // fragment tag.
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                       // Negative button clicked
                        dialog.dismiss();
                        ((Callbacks.NavigationListener) getActivity()).onReplace(path, Bundle.EMPTY);
                    }
                })

                .create();
    }



    /**
     * Nothing extra is saved, because onCreate recovers the path from the arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
