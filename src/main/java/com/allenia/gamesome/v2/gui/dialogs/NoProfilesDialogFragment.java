package com.allenia.gamesome.v2.gui.dialogs;

import com.allenia.gamesome.R;

/**
 * Offers to download the platform profiles when there are none.
 */
public class NoProfilesDialogFragment extends YesNoDialogFragment {

    @Override
    int getTitleId() {
        return R.string.dialog_no_profiles_title;
    }

    @Override
    int getMessageId() {
        return R.string.dialog_no_profiles_message;
    }
}
