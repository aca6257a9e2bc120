/*
 * Asks the user for a new genre name and reports the answer to the host activity through
 * Callbacks.NavigationListener. onAttach rejects hosts without that interface, and onCreateDialog
 * binds the text field into an alert dialog. OK passes the typed name under genre_name to
 * onNavigate, while Cancel calls onReplace with an empty bundle. Both calls pass this fragment's
 * tag, so the host can tell which dialog answered.
 */
package com.allenia.gamesome.v2.gui.dialogfragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.utils.Callbacks;

public class NewGenreDialogFragment extends AppCompatDialogFragment {

    @Bind(R.id.genre_name_edittext) TextInputEditText gname;

    /**
     * Throwing here keeps the fragment off any host that the button handlers would later cast to
     * NavigationListener.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        if (!(context instanceof Callbacks.NavigationListener)) {
            throw new ClassCastException(context.toString()
                    + " must implement YesNoListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.new_genre_layout, null);

        ButterKnife.bind(this, dialogView);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.new_genre)
                .setView(dialogView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Bundle bundle = new Bundle();
                        // The name is passed as typed, so an empty field sends an empty string.
                        bundle.putString("genre_name", gname.getText().toString());
                        ((Callbacks.NavigationListener) getActivity()).onNavigate(getTag(), bundle);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((Callbacks.NavigationListener) getActivity()).onReplace(getTag(), Bundle.EMPTY);
                    }
                })
                .create();

    }
}
