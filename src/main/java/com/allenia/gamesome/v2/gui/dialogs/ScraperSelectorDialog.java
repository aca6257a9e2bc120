/*
 * Shows scraper data on tabs backed by a ViewPager. The pages come from GamePagerAdapter, which is
 * built from the nested map supplied under "data". As a Callbacks.MatchListener, onMatched opens a
 * child ScraperChosenDialogFragment with the matched alias, platform name and id, and registers
 * this dialog as that child's listener. When the child calls onNavigate here, this dialog
 * dismisses itself and forwards the id and bundle to the activity. The selected tab survives
 * recreation through the saved state.
 */
package com.allenia.gamesome.v2.gui.dialogs;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.ScraperselectorFragmentLayoutBinding;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.gui.pager.GamePagerAdapter;

import java.util.HashMap;

public class ScraperSelectorDialog extends AppCompatDialogFragment implements Callbacks.MatchListener, Callbacks.NavigationListener{

    ScraperselectorFragmentLayoutBinding binding;
    /**
     * Filled from the "data" argument in onCreateView. It stays null when that argument is
     * missing, and is then passed to the pager adapter as null.
     */
    HashMap<String, HashMap<String, HashMap<String, String>>> scraperData;

    /**
     * The activity's listener, stored in onAttach and used to forward onNavigate calls.
     */
    Callbacks.NavigationListener listener;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //CALLBACK
        if(!(getActivity() instanceof Callbacks.NavigationListener)) {
            throw new ClassCastException("Context must implement YesNoListener!");
        }else{
            listener = (Callbacks.NavigationListener) getActivity();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(getArguments() != null && getArguments().containsKey("data")){
            scraperData = (HashMap<String, HashMap<String, HashMap<String, String>>> ) getArguments().getSerializable("data");
        }

        //INIT VIEWS
        binding = DataBindingUtil.inflate(
                inflater, R.layout.scraperselector_fragment_layout, container, false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The child fragment manager keeps the pager's page fragments nested inside this dialog.
        binding.dialogViewpager.setAdapter(new GamePagerAdapter(getChildFragmentManager(), getActivity(), scraperData));
        // The tabs take their entries from the pager, one tab per page.
        binding.slidingTabs.setupWithViewPager(binding.dialogViewpager);

        return binding.getRoot();
    }


    /**
     * The tab position is saved under "PAGER_SELECTION" for onActivityCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Store info
        outState.putInt("PAGER_SELECTION", binding.slidingTabs.getSelectedTabPosition());

        super.onSaveInstanceState(outState);
    }



    /**
     * On recreation the pager moves back to the saved page, or page 0 if the key is missing. The
     * view already exists at this point, so binding is set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        //Check if we have saved data
        if(savedInstanceState !=null) {
            //restore stored data
            binding.dialogViewpager.setCurrentItem(savedInstanceState.getInt("PAGER_SELECTION", 0));
        }

        super.onActivityCreated(savedInstanceState);
    }



    /**
     * The chosen scraper's alias, platform name and platform id go to the child dialog, which is
     * shown under the tag "SCRAPERCHOICE". The child's navigation reaches this dialog through
     * setListener(this).
     */
    @Override
    public void onMatched(String scraperAlias, String platformName, String platformId) {
        Bundle data = new Bundle();
        data.putString("alias", scraperAlias);
        data.putString("name", platformName);
        data.putString("id", platformId);

        ScraperChosenDialogFragment fragment = new ScraperChosenDialogFragment();
        fragment.setListener(this);
        fragment.setArguments(data);
        fragment.show(getChildFragmentManager(), "SCRAPERCHOICE");
    }

    /**
     * This dialog is dismissed before the activity is told, so the selector closes whenever a
     * navigation comes back from the child. The null check covers a listener that was never set.
     */
    @Override
    public void onNavigate(String id, Bundle arguments) {
        //propagate message and dismiss
        dismiss();
        if(listener != null){
            listener.onNavigate(id, arguments);
        }
    }

    /**
     * Replace requests reaching this dialog are ignored, so it stays open and the activity is not
     * informed.
     */
    @Override
    public void onReplace(String id, Bundle arguments) {

    }
}
