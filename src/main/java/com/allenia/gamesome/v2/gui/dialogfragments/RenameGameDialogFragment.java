/*
 * Lets the user rename a game and hands the result to the host activity through
 * Callbacks.NavigationListener. The game comes from the GAME_DATA argument map, whose title
 * prefills the text field. When OK is pressed, the map's _id is sent back to onNavigate together
 * with the new name. Cancel calls onReplace with an empty bundle, and both calls pass this
 * fragment's tag.
 */
package com.allenia.gamesome.v2.gui.dialogfragments;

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
import com.allenia.gamesome.v2.core.utils.Callbacks;

import java.util.HashMap;

public class RenameGameDialogFragment extends AppCompatDialogFragment {

    @Bind(R.id.game_name_edittext) EditText gname;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // Rejects hosts that are not a NavigationListener, since both buttons cast the activity to
        // it.
        if (!(context instanceof Callbacks.NavigationListener)) {
            throw new ClassCastException(context.toString()
                    + " must implement YesNoListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.rename_game_layout, null);
        ButterKnife.bind(this, dialogView);

        // Stays null when there are no arguments or no GAME_DATA key, and the text field is then
        // left empty.
        HashMap<String, String> gameData = null;
        if (getArguments() != null && getArguments().containsKey("GAME_DATA")) {
            gameData = (HashMap<String, String>) getArguments().getSerializable("GAME_DATA");
        }
        if (gameData != null) {
            gname.setText(gameData != null ? gameData.get("title") : "");
        }

        // Copied into a final local so the OK listener can read it.
        final HashMap<String, String> gameDataFinal = gameData;

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.game_menu_rename_game)
                .setView(dialogView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // With an empty name or no game data, OK just closes the dialog; neither
                        // onNavigate nor onReplace is called.
                        if (gameDataFinal != null && !gname.getText().toString().isEmpty()) {
                            Bundle bundle = new Bundle();
                            // The name is sent untrimmed, so a name of only spaces passes the
                            // empty check.
                            bundle.putString("game_id", gameDataFinal.get("_id"));
                            bundle.putString("game_name", gname.getText().toString());
                            ((Callbacks.NavigationListener) getActivity()).onNavigate(getTag(), bundle);
                        }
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
