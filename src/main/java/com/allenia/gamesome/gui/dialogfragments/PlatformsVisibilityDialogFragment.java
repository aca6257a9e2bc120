/*
 * Shows the list from PlatformVisibilityAdapter inside a dialog, reusing the picker layout with
 * its toolbar and buttons hidden. onCreateView builds the list and sets the adapter. The adapter's
 * selected position is saved in onSaveInstanceState. After recreation, onActivityCreated restores
 * it, redraws the old and new rows and scrolls the selection to the top once layout has run.
 */
package com.allenia.gamesome.gui.dialogfragments;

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
import com.allenia.gamesome.gui.adapters.PlatformVisibilityAdapter;
import com.allenia.gamesome.gui.decorations.ListDividerDecoration;

import java.io.File;

public class PlatformsVisibilityDialogFragment extends AppCompatDialogFragment {
    @Bind(R.id.dialog_recycler_view)
    RecyclerView recyclerView;
    private File externalStorageDir = new File(Environment.getExternalStorageDirectory().getPath());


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
        View view = inflater.inflate(R.layout.picker_fragment_layout, container, false);
        ButterKnife.bind(this, view);

        // The fragment must be shown as a dialog, because getDialog() returns null when it is
        // embedded as a plain fragment.
        getDialog().setTitle(R.string.dialog_platform_visibility_title);

        // The picker layout's toolbar and choose and cancel buttons are unused here, so they are
        // set to GONE.
        view.findViewById(R.id.dialog_toolbar).setVisibility(View.GONE);

        view.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_button_choose).setVisibility(View.GONE);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), null));
        // The adapter needs only the activity and no arguments, so it is set every time the view
        // is created.
        recyclerView.setAdapter(new PlatformVisibilityAdapter(getActivity()));

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the adapter's current position under the same key that onActivityCreated reads
        // back.
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof PlatformVisibilityAdapter) {
            outState.putInt("MyAdapter.mSelectedItem", ((PlatformVisibilityAdapter) recyclerView.getAdapter()).getSelectedPosition());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter set in onCreateView is cast without a type check.
        if (savedInstanceState != null) {
            final PlatformVisibilityAdapter adapter = (PlatformVisibilityAdapter)recyclerView.getAdapter();

            // The old row is redrawn first to clear its highlight, then the restored one is set
            // and redrawn. For example, moving from 2 to 7 refreshes rows 2 and 7.
            adapter.notifyItemChanged(adapter.getSelectedPosition());

            adapter.setSelectedPosition(savedInstanceState.getInt("MyAdapter.mSelectedItem", 0));
            adapter.notifyItemChanged(adapter.getSelectedPosition());

            // Posting delays the scroll until after layout, when the rows exist. An offset of 0
            // puts the selected row at the top.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
                }
            });
        }
    }
}
