/*
 * Asks for a new genre name in an AlertDialog and reports the outcome to the hosting activity
 * through DialogResultListener, tagged with this fragment's tag. OK sends the typed text under
 * "genre_name" to onDialogResult, and Cancel calls onDialogDismissed with an empty bundle.
 */
package com.allenia.gamesome.gui.dialogfragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.core.utils.FragmentCallbacks.DialogResultListener;

public class NewGenreDialogFragment extends AppCompatDialogFragment {
    @Bind(R.id.genre_name_edittext)
    EditText gname;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is checked at attach time, so the listener casts in the button handlers below
        // find a DialogResultListener.
        if (!(activity instanceof DialogResultListener)) {
            throw new ClassCastException(activity.toString() + " must implement YesNoListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the builder's setView attaches it. Binding right after
        // fills gname for the OK handler.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.new_genre_layout, null);
        ButterKnife.bind(this, dialogView);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.new_genre)
                .setView(dialogView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Bundle b = new Bundle();
                        // The text is sent as typed. An empty field gives an empty string, not
                        // null.
                        b.putString("genre_name", gname.getText().toString());
                        ((DialogResultListener) getActivity()).onDialogResult(getTag(), b);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((DialogResultListener) getActivity()).onDialogDismissed(getTag(), Bundle.EMPTY);
                    }
                });
        return builder.create();
    }
}
