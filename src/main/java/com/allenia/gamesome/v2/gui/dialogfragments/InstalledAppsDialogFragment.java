/*
 * Lists installed apps in a dialog through an InstalledAppsAdapter built from the activity alone.
 * onCreateView sets the title, hides the toolbar and buttons, and installs a vertical list with
 * dividers. The selected position is saved under "MyAdapter.mSelectedItem". onActivityCreated
 * restores it, redraws the old and new rows, and scrolls to the restored one.
 */
package com.allenia.gamesome.v2.gui.dialogfragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.gui.adapters.InstalledAppsAdapter;
import com.allenia.gamesome.v2.gui.decoration.DividerItemDecoration;

import java.io.File;

/**
 * Dialog listing the installed apps.
 */
public class InstalledAppsDialogFragment extends AppCompatDialogFragment  {

    @Bind(R.id.dialog_recycler_view) RecyclerView recyclerView;

    /**
     * Root of the external storage.
     */
    private File rootDirectory = new File(Environment.getExternalStorageDirectory().getPath());

    public InstalledAppsDialogFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout, bind views and initialise the adapter.
        View view = inflater.inflate(R.layout.picker_fragment_layout, container, false);
        ButterKnife.bind(this, view);

        // The toolbar and both buttons are hidden, which leaves only the title and the list.
        getDialog().setTitle(R.string.dialog_installed_apps_title);
        view.findViewById(R.id.dialog_toolbar).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_button_choose).setVisibility(View.GONE);

        // Initialise the recyclerview
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
        // A new adapter is built every time the view is created, so onActivityCreated can use it
        // without a null check.
        recyclerView.setAdapter(new InstalledAppsAdapter(getActivity()));

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The instanceof test alone already rules out null.
        if(recyclerView.getAdapter()!= null && recyclerView.getAdapter() instanceof InstalledAppsAdapter)
            outState.putInt("MyAdapter.mSelectedItem", ((InstalledAppsAdapter)recyclerView.getAdapter()).getSelectedPosition());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //This will cause the selection to persist when user leaves/returns the dialog
        if(savedInstanceState != null) {
            final InstalledAppsAdapter adapter = (InstalledAppsAdapter)recyclerView.getAdapter();
            // The old row is notified before the position changes and the new row after. For
            // example, moving from 0 to 3 redraws rows 0 and 3.
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            // The position defaults to 0 when the key is absent.
            adapter.setSelectedPosition(savedInstanceState.getInt("MyAdapter.mSelectedItem", 0));
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            // The scroll is posted so it runs later on the UI thread; an offset of 0 puts the
            // restored row at the top of the list.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
                }
            });
        }
    }
 }
