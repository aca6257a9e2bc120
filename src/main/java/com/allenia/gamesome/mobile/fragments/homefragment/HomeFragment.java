/*
 * Builds the home screen as a header followed by nine category child fragments, all added into the
 * bound frameLayout. The hosting activity must implement the navigation listener: onAttach casts
 * the context to it, and each onCreateView tells it the screen is HOME. On resume the fragment
 * shows the support action bar if it is hidden and sets the home title.
 */
package com.allenia.gamesome.mobile.fragments.homefragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.core.utils.FragmentCallbacks;

public class HomeFragment extends Fragment {

    @Bind(R.id.frame_layout)
    LinearLayout frameLayout;

    private FragmentCallbacks.NavigationListener navigationListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            navigationListener = (FragmentCallbacks.NavigationListener) context;
        } catch (ClassCastException e) {
            // Rethrown with the context's description, so a host that lacks the listener interface
            // fails at attach time.
            throw new ClassCastException(context.toString() +
                    " must implement Several Listeners!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        navigationListener.setCurrentScreen("HOME");

        View view = inflater.inflate(R.layout.home_fragment_layout, container, false);

        ButterKnife.bind(this, view);

        // Skipped on recreation because the child fragment manager restores its previously added
        // children, and adding them again would duplicate them.
        if (savedInstanceState == null) {
        getChildFragmentManager().beginTransaction().add(frameLayout.getId(), new HomeHeaderFragment(), "homeHeader").commit();

        // One header followed by nine category rows
        for(int i = 0; i < 9; i++){
            // Each row is committed in its own transaction with a distinct tag, homeCategory0
            // through homeCategory8, after the header.
            getChildFragmentManager().beginTransaction().add(frameLayout.getId(), new HomeCategoryFragment(), "homeCategory" + i).commit();
        }
        }


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!((AppCompatActivity)getActivity()).getSupportActionBar().isShowing()){
            ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        }

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.navigation_menu_home);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
