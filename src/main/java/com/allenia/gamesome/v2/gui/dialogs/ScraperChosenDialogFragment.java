package com.allenia.gamesome.v2.gui.dialogs;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.utils.Callbacks;

/**
 * Confirms the chosen metadata source. The answer goes to the listener set by the dialog that
 * shows it, or after a restore to that parent fragment.
 */
public class ScraperChosenDialogFragment extends YesNoDialogFragment {

    private Callbacks.NavigationListener listener;

    public void setListener(Callbacks.NavigationListener listener) {
        this.listener = listener;
    }

    @Override
    Callbacks.NavigationListener getListener() {
        return listener != null ? listener : (Callbacks.NavigationListener) getParentFragment();
    }

    @Override
    int getTitleId() {
        return R.string.dialog_scraper_chosen_title;
    }

    @Override
    int getMessageId() {
        return R.string.dialog_scraper_chosen_message;
    }
}
