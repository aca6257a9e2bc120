/*
 * Base of the app's confirmation dialogs. Subclasses supply the title and message ids and may
 * replace the listener or the answer bundle. createBuilder wires both buttons to the listener and
 * passes this fragment's tag with either answer.
 */
package com.allenia.gamesome.v2.gui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.utils.Callbacks;

/**
 * Yes/no question. Yes calls onNavigate with this fragment's tag and its answer (the arguments,
 * or an empty bundle), no calls onReplace with the tag and an empty bundle.
 */
abstract class YesNoDialogFragment extends AppCompatDialogFragment {

    abstract int getTitleId();

    abstract int getMessageId();

    /**
     * By default the host activity is cast to the listener, so a host that does not implement it
     * fails with ClassCastException at click time.
     */
    Callbacks.NavigationListener getListener() {
        return (Callbacks.NavigationListener) getActivity();
    }

    Bundle getAnswer() {
        // Without arguments, the answer is the shared Bundle.EMPTY instance, which listeners
        // should not write into.
        return getArguments() != null ? getArguments() : Bundle.EMPTY;
    }

    /**
     * Subclasses that add a view, such as RemoveGameDialogFragment, call this and then create().
     * The title and message ids are read here, while the dialog is being built.
     */
    AlertDialog.Builder createBuilder() {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getTitleId())
                .setMessage(getMessageId())
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Both buttons dismiss the dialog before calling the listener.
                        dialog.dismiss();
                        // getAnswer runs at click time, so a subclass's answer reflects its state
                        // at that moment, for example the checkbox in RemoveGameDialogFragment.
                        getListener().onNavigate(getTag(), getAnswer());
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // The no answer is always the empty bundle; the arguments are not passed
                        // on.
                        getListener().onReplace(getTag(), Bundle.EMPTY);
                    }
                });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createBuilder().create();
    }
}
