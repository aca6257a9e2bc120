/*
 * Puts a delete-file checkbox into the shared yes/no dialog and replaces the answer, so that yes
 * reports both the game and the checkbox state.
 */
package com.allenia.gamesome.v2.gui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;

import com.allenia.gamesome.R;

/**
 * Confirms removing a game. The answer carries the GAME_DATA argument and "deleteFile", whether
 * the file is to be deleted too.
 */
public class RemoveGameDialogFragment extends YesNoDialogFragment {

    /**
     * Created in onCreateDialog. getAnswer reads it on the yes click, which can only happen after
     * the dialog has been built.
     */
    private AppCompatCheckBox deleteFile;

    @Override
    int getTitleId() {
        return R.string.dialog_remove_game_title;
    }

    @Override
    int getMessageId() {
        return R.string.dialog_remove_game_message;
    }

    @Override
    Bundle getAnswer() {
        Bundle answer = new Bundle();
        // Reads the arguments without a null check, so this fragment needs an arguments bundle,
        // carrying GAME_DATA, set before it is shown.
        answer.putSerializable("GAME_DATA", getArguments().getSerializable("GAME_DATA"));
        answer.putBoolean("deleteFile", deleteFile.isChecked());
        return answer;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        deleteFile = new AppCompatCheckBox(getActivity());
        deleteFile.setText(R.string.dialog_remove_game_delete_file);
        // The checkbox becomes the dialog's custom view, shown beneath the title and message that
        // the base builder sets.
        return createBuilder().setView(deleteFile).create();
    }
}
