package com.allenia.gamesome.v2.gui.dialogs;

import com.allenia.gamesome.R;

/**
 * Asks before the app closes; yes answers the host with the EXIT tag.
 */
public class ExitDialogFragment extends YesNoDialogFragment {

    @Override
    int getTitleId() {
        return R.string.dialog_exit_title;
    }

    @Override
    int getMessageId() {
        return R.string.dialog_exit_message;
    }
}
