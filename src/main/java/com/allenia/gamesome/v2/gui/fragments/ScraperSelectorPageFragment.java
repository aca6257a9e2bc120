/*
 * Shows one page of options as a vertical list and restores which row was picked after the
 * fragment is recreated. newInstance packs the alias and the pages map into the arguments, and
 * onCreate unpacks them. onCreateView hands both, with the listener taken from the parent fragment
 * in onAttach, to a RadioAdapter. The selected row is written to the saved state and, in
 * onActivityCreated, put back on the adapter that onCreateView already set, then scrolled into
 * view. The parent fragment must implement Callbacks.MatchListener, or attaching throws.
 */
package com.allenia.gamesome.v2.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.gui.adapter.RadioAdapter;
import com.allenia.gamesome.v2.gui.decoration.DividerItemDecoration;

import java.util.HashMap;

/**
 * Fragment showing one page of scraper choices to pick from
 */
public class ScraperSelectorPageFragment extends Fragment {

    @Bind(R.id.recycler_view) RecyclerView recyclerView;
    private String alias;
    private HashMap<String, HashMap<String, String>> pages;
    private Callbacks.MatchListener listener;

    /**
     * The map must be serializable to travel in the arguments Bundle; both keys are written even
     * when their values are null, so onCreate's containsKey checks still pass.
     */
    public static ScraperSelectorPageFragment newInstance(
            String alias, HashMap<String, HashMap<String, String>> pages) {
        ScraperSelectorPageFragment fragment = new ScraperSelectorPageFragment();
        Bundle args = new Bundle();
        args.putString("ARG_ALIAS", alias);
        args.putSerializable("ARG_PAGE", pages);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the parent fragment is checked, not the hosting activity, so a fragment added
        // directly to an activity fails here with ClassCastException.
        if (getParentFragment() instanceof Callbacks.MatchListener) {
            this.listener = (Callbacks.MatchListener) getParentFragment();
        } else {
            throw new ClassCastException("Context must implement OnScraperChosenListener!");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If either argument is missing, alias and pages stay null and are passed on as null to
        // the adapter.
        if (getArguments() != null
                && getArguments().containsKey("ARG_ALIAS")
                && getArguments().containsKey("ARG_PAGE")) {
            this.alias = getArguments().getString("ARG_ALIAS");
            this.pages = (HashMap<String, HashMap<String, String>>) getArguments().getSerializable("ARG_PAGE");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // The selected row is saved only when the adapter is a RadioAdapter; otherwise the
        // restore falls back to row 0.
        if (recyclerView.getAdapter() != null 
                && recyclerView.getAdapter() instanceof RadioAdapter) {
            outstate.putInt("ADAPTERSELECTION", ((RadioAdapter) recyclerView.getAdapter()).getSelectedPosition());
        }
        super.onSaveInstanceState(outstate);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the adapter set there already exists; the old row and
        // the restored row are each notified so both redraw their selection state.
        if (savedInstanceState != null) {
            RadioAdapter adapter = (RadioAdapter) recyclerView.getAdapter();
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            adapter.setSelectedPosition(savedInstanceState.getInt("ADAPTERSELECTION", 0));
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            final RadioAdapter finalAdapter = adapter;
            // Posting defers the scroll until the list has been laid out; the restored row is
            // placed at the top, with offset 0.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayoutManager) recyclerView.getLayoutManager())
                            .scrollToPositionWithOffset(finalAdapter.getSelectedPosition(), 0);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.recyclerview_layout, container, false);
        ButterKnife.bind(this, rootView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), null));
        RecyclerView.Adapter adapter = new RadioAdapter(getContext(), alias, pages, listener);
        recyclerView.setAdapter(adapter);
        return rootView;
    }
}
