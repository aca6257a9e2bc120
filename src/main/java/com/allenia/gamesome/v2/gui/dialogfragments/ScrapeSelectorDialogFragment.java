/*
 * Shows scraper data in tabs and relays the user's platform match to the host activity.
 * onCreateView reads the nested map from the data argument, feeds it to GamePagerAdapter inside a
 * ViewPager and links the tabs to that pager. The selected tab is saved and restored across
 * recreation. A match reported through onMatched opens a ScraperChosenDialogFragment, and a
 * confirmation from it reaches onNavigate, which dismisses this dialog and forwards the tag and
 * data to the host.
 */
package com.allenia.gamesome.v2.gui.dialogfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.gui.dialogs.ScraperChosenDialogFragment;
import com.allenia.gamesome.v2.gui.pager.GamePagerAdapter;

import java.util.HashMap;

public class ScrapeSelectorDialogFragment extends AppCompatDialogFragment implements Callbacks.MatchListener, Callbacks.NavigationListener {

    @Bind(R.id.sliding_tabs) TabLayout tabLayout;
    @Bind(R.id.dialog_viewpager) ViewPager viewPager;

    /**
     * Nested map taken from the data argument and passed as is to GamePagerAdapter; it is null
     * when no data argument was supplied.
     */
    HashMap<String, HashMap<String, HashMap<String, String>>> scraperData;

    /**
     * The host activity, stored in onAttach once it is confirmed to implement NavigationListener.
     */
    Callbacks.NavigationListener yesNoListener;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // Checks getActivity rather than the passed context, and throws when the host lacks
        // NavigationListener.
        if (!(getActivity() instanceof Callbacks.NavigationListener))
            throw new ClassCastException("Context must implement YesNoListener!");
        else
            yesNoListener = (Callbacks.NavigationListener)getActivity();
    }

    public ScrapeSelectorDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null && getArguments().containsKey("data")) {
            scraperData = (HashMap<String, HashMap<String, HashMap<String, String>>>) getArguments().getSerializable("data");
        }

        View rootView = inflater.inflate(R.layout.scraperselector_fragment_layout, container, false);
        ButterKnife.bind(this, rootView);

        LinearLayoutManager hlm = new LinearLayoutManager(getActivity());
        hlm.setOrientation(LinearLayoutManager.VERTICAL);

        viewPager.setAdapter(new GamePagerAdapter(getChildFragmentManager(), getActivity(), scraperData));
        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("PAGER_SELECTION", tabLayout.getSelectedTabPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // Restores the tab saved under PAGER_SELECTION; the tabs follow the pager because
        // setupWithViewPager linked them.
        if (savedInstanceState != null) {
            viewPager.setCurrentItem(savedInstanceState.getInt("PAGER_SELECTION", 0));
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onMatched(String scraperAlias, String platformName, String platformId) {
        Bundle bundle = new Bundle();
        bundle.putString("alias", scraperAlias);
        bundle.putString("name", platformName);
        bundle.putString("id", platformId);
        // Shown in the child fragment manager with this fragment as its listener, so its answer
        // returns to onNavigate/onReplace here.
        ScraperChosenDialogFragment choiceDialogFragment = new ScraperChosenDialogFragment();
        choiceDialogFragment.setListener(this);
        choiceDialogFragment.setArguments(bundle);
        choiceDialogFragment.show(getChildFragmentManager(), "SCRAPERCHOICE");
    }

    @Override
    public void onNavigate(String tag, Bundle data) {
        dismiss();
        if (yesNoListener != null) {
            yesNoListener.onNavigate(tag, data);
        }
    }

    @Override
    public void onReplace(String tag, Bundle data) {

    }
}
