/*
 * Shows a dialog listing platforms through PlatformVisibilityAdapter, reusing the picker layout
 * with its toolbar and its choose and cancel buttons hidden. onCreateView builds the list, and
 * onSaveInstanceState stores the adapter's selected position. After recreation, onActivityCreated
 * runs once the view exists, restores that position and scrolls to it.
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
import com.allenia.gamesome.v2.gui.adapters.GenresPickerAdapter;
import com.allenia.gamesome.v2.gui.adapters.PlatformVisibilityAdapter;
import com.allenia.gamesome.v2.gui.decoration.DividerItemDecoration;

import java.io.File;

public class PlatformsVisibilityDialogFragment extends AppCompatDialogFragment {

    @Bind(R.id.dialog_recycler_view) RecyclerView recyclerView;

    private File storageDir = new File(Environment.getExternalStorageDirectory().getPath());

    public PlatformsVisibilityDialogFragment() {
        // Required empty public constructor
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.picker_fragment_layout, container, false);
        ButterKnife.bind(this, rootView);

        // The title goes on the dialog window because the layout's own toolbar is hidden just
        // below.
        getDialog().setTitle(R.string.dialog_platform_visibility_title);

        rootView.findViewById(R.id.dialog_toolbar).setVisibility(View.GONE);
        rootView.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
        rootView.findViewById(R.id.dialog_button_choose).setVisibility(View.GONE);

        LinearLayoutManager hlm = new LinearLayoutManager(getActivity());
        hlm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(hlm);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
        recyclerView.setAdapter(new PlatformVisibilityAdapter(getActivity()));

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the selection only when the adapter is a PlatformVisibilityAdapter, under the key
        // that onActivityCreated reads.
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof PlatformVisibilityAdapter) {
            outState.putInt("MyAdapter.mSelectedItem", ((PlatformVisibilityAdapter) recyclerView.getAdapter()).getSelectedPosition());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The old and the new selected rows are both refreshed so the highlight moves; e.g. going
        // from row 0 to a saved 4 redraws row 0, then row 4. A missing key restores 0.
        if (savedInstanceState != null) {
            final PlatformVisibilityAdapter adapter = ((PlatformVisibilityAdapter) recyclerView.getAdapter());
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            adapter.setSelectedPosition(savedInstanceState.getInt("MyAdapter.mSelectedItem", 0));
            adapter.notifyItemChanged(adapter.getSelectedPosition());

            // Posted so the scroll runs after the list has been laid out, placing the selected row
            // at the top with no offset.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
                }
            });
        }
    }
}
