/*
 * Shows a dialog for picking an image. A FileSystemAdapter, given the toolbar, this fragment as
 * listener, false and the extensions jpg and png, fills a vertical RecyclerView. Below Android M
 * (API 23) the adapter starts at the external storage root; from M on it gets null as its start
 * directory. The host context must be a SlugListener, and a path reaching onPathChosen is
 * forwarded to it before the dialog closes. The adapter's selected position is saved on teardown
 * and restored and scrolled to in onActivityCreated.
 */
package com.allenia.gamesome.v2.gui.dialogfragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.gui.adapters.FileSystemAdapter;
import com.allenia.gamesome.v2.gui.dialogs.BasePickerFragment;
import com.allenia.gamesome.v2.gui.decoration.DividerItemDecoration;

import java.io.File;

public class CoverPickerDialogFragment extends BasePickerFragment implements View.OnClickListener, Callbacks.SlugListener {

    @Bind(R.id.dialog_recycler_view)
    RecyclerView recyclerView;

    @Bind(R.id.dialog_toolbar)
    Toolbar toolbar;

    @Bind(R.id.dialog_button_cancel)
    Button cancelButton;

    @Bind(R.id.dialog_button_choose)
    Button chooseButton;

    /**
     * The host context, stored in onAttach, which receives the chosen path.
     */
    Callbacks.SlugListener listener;

    /**
     * Computed when the fragment is constructed, but only passed to the adapter below API 23.
     */
    private File startDirectory = new File(Environment.getExternalStorageDirectory().getPath());


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checking here makes a host of the wrong type fail as soon as the dialog attaches, rather
        // than at the first pick.
        if (!(context instanceof Callbacks.SlugListener)) {
            throw new ClassCastException("Context must implement OnDirectoryChosenListener!");
        }
        listener = (Callbacks.SlugListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.picker_fragment_layout, container, false);
        // Must run before the bound fields below are used, since they stay null until binding.
        ButterKnife.bind(this, view);

        // Both buttons are hidden. Picks arrive through onPathChosen, because this fragment
        // is the adapter's listener.
        cancelButton.setVisibility(View.GONE);
        chooseButton.setVisibility(View.GONE);

        // Build the layout
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // The vertical LinearLayoutManager is also what onActivityCreated casts to when it
        // scrolls.
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                getActivity(), null));

        // Prepare Toolbar
        toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary_dark));
        toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.white));

        // Only start from external storage root if older than MM
        recyclerView.setAdapter(new FileSystemAdapter(getContext(),  (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ? startDirectory : null, toolbar, this, false, new String[]{"jpg", "png"}));

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only a FileSystemAdapter's selection is saved. With any other adapter nothing is stored,
        // and restoring falls back to index 0.
        if (recyclerView.getAdapter()!=null && recyclerView.getAdapter() instanceof FileSystemAdapter) {
            int selectedPosition = ((FileSystemAdapter) recyclerView.getAdapter()).getSelectedPosition();
            // This key must match the one read in onActivityCreated.
            savedInstanceState.putInt("MyAdapter.mSelectedItem", selectedPosition);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bundle is non-null only when the fragment is recreated. onCreateView has already
        // built a fresh adapter by then, so the saved index is applied to that new adapter.
        if (savedInstanceState!=null) {
            final FileSystemAdapter adapter = ((FileSystemAdapter) recyclerView.getAdapter());
            // The old selected row is redrawn first so it loses its highlight. Then the saved
            // index (0 if absent) is selected and its row redrawn.
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            adapter.setSelectedPosition(savedInstanceState.getInt("MyAdapter.mSelectedItem", 0));
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            // Posting runs the scroll later on the UI thread, after pending layout. Offset 0 puts
            // the selected row at the top of the list.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons dismiss. Choose also sends the toolbar's current title text to the host as
        // the path.
        switch (view.getId()) {
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            case R.id.dialog_button_choose:
                dismiss();
                listener.onPathChosen(toolbar.getTitle().toString());
                break;
        }
    }

    @Override
    public void onPathChosen(String dir) {
        // The host is told before the dialog closes.
        listener.onPathChosen(dir);
        dismiss();
    }

}
