package com.allenia.gamesome.v2.gui.dialogs;

import com.allenia.gamesome.R;

/**
 * Tells that the platform has no metadata source and offers to choose one.
 */
public class NoScraperDialogFragment extends YesNoDialogFragment {

    @Override
    int getTitleId() {
        return R.string.dialog_no_scraper_title;
    }

    @Override
    int getMessageId() {
        return R.string.dialog_no_scraper_message;
    }
}
