/*
 * Asks the user for a new genre name in a text field inside an alert. OK sends the typed text to
 * the hosting Callbacks.NavigationListener through onNavigate, using this fragment's tag and a
 * bundle holding the text under "genre_name". Cancel calls onReplace with the tag and an empty
 * bundle. The text is not checked, so an empty field arrives as an empty string.
 */
package com.allenia.gamesome.v2.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;

import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.NewGenreLayoutBinding;
import com.allenia.gamesome.v2.core.utils.Callbacks;

public class NewGenreDialog extends AppCompatDialogFragment {

    /**
     * Created in onCreateDialog and read again when OK is clicked, so it holds the edit text the
     * user typed into.
     */
    private NewGenreLayoutBinding binding;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Attaching to an activity without Callbacks.NavigationListener fails at once, which keeps
        // both button casts valid.
        if (!(context instanceof Callbacks.NavigationListener)) {
            throw new ClassCastException(context.toString()
                    + " must implement YesNoListener");
        }
    }

    /**
     * The layout is inflated without a parent because the AlertDialog hosts it through setView.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //INIT VIEW
        binding = DataBindingUtil.inflate((LayoutInflater.from(getContext())), R.layout.new_genre_layout, null, false);

        // Build dialog
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.new_genre)
                .setView(binding.getRoot())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Positive button clicked
                        dialog.dismiss();
                        //pass the new genre name to the listener
                        Bundle bundle = new Bundle();
                        // The text is read at click time, so the bundle holds whatever is in the
                        // field at that moment, "" when it is blank.
                        bundle.putString("genre_name", binding.genreNameEdittext.getText().toString());
                        ((Callbacks.NavigationListener) getActivity()).onNavigate(getTag(), bundle);
                    }
                })

                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel sends no text, only the tag and an empty bundle.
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
