/*
 * Shows a directory browser in a dialog, starting at the external storage root, and reports a
 * chosen directory to the hosting context. onCreateView hands the starting directory, the toolbar,
 * the OnDirectoryChosenListener and this fragment to a FileSystemAdapter, which fills the list.
 * The choose action reports the toolbar's title text as the directory path, so that title carries
 * the directory being reported. The selected row index is saved in onSaveInstanceState and
 * restored in onActivityCreated, after onCreateView has set the adapter.
 */
package com.allenia.gamesome.gui.dialogfragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialogFragment;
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
import com.allenia.gamesome.core.utils.FragmentCallbacks;
import com.allenia.gamesome.gui.adapters.FileSystemAdapter;
import com.allenia.gamesome.gui.decorations.ListDividerDecoration;

import java.io.File;

public class FilePickerDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    FragmentCallbacks.OnDirectoryChosenListener listener;

    @Bind(R.id.dialog_recycler_view) RecyclerView recyclerView;
    @Bind(R.id.dialog_toolbar) Toolbar toolbar;
    @Bind(R.id.dialog_button_cancel) Button cancelButton;
    @Bind(R.id.dialog_button_choose) Button chooseButton;

    /**
     * The starting directory is read once, when the fragment is constructed, and the code here
     * never changes it.
     */
    private File currentDir = new File(Environment.getExternalStorageDirectory().getPath());

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The check is made on the context passed in, which must implement
        // OnDirectoryChosenListener, or the attach fails with a ClassCastException.
        if (context instanceof FragmentCallbacks.OnDirectoryChosenListener) {
            listener = (FragmentCallbacks.OnDirectoryChosenListener) context;
        } else {
            throw new ClassCastException("Context must implement OnDirectoryChosenListener!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.picker_fragment_layout, container, false);
        ButterKnife.bind(this, v);

        cancelButton.setVisibility(View.GONE);
        chooseButton.setVisibility(View.GONE);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(llm);
        // A divider decoration is added between rows, and the toolbar is coloured from resources
        // so the title shown there stands out.
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), null));
        toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary_dark));
        toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.white));

        FileSystemAdapter adapter = new FileSystemAdapter(getContext(), currentDir, toolbar, listener, this);

        recyclerView.setAdapter(adapter);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key written here must match the one read in onActivityCreated.
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof FileSystemAdapter)
            outState.putInt("MyAdapter.mSelectedItem", ((FileSystemAdapter) recyclerView.getAdapter()).getSelectedPosition());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {

            final FileSystemAdapter adapter = (FileSystemAdapter)recyclerView.getAdapter();

            // The old and new rows are redrawn around the selection change. The scroll is then
            // posted so it runs once the list is laid out. Position 0 is used when the key is
            // absent.
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            adapter.setSelectedPosition(savedInstanceState.getInt("MyAdapter.mSelectedItem", 0));
            adapter.notifyItemChanged(adapter.getSelectedPosition());

            recyclerView.post(new Runnable() {
                @Override
                public void run() {

                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    mLayoutManager.scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                this.dismiss();
                break;
            // The dialog is dismissed before the listener is told. The directory comes from the
            // toolbar title, so a title of "/storage/emulated/0/Roms" is reported as that path.
            case R.id.dialog_button_choose:
                this.dismiss();
                listener.onDirectoryChosen(toolbar.getTitle().toString());
                break;
        }
    }
}
