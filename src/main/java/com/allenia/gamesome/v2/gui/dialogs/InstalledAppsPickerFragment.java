/*
 * Shows a list driven by PlatformVisibilityAdapter inside a dialog. The fragment builds its own
 * view in onCreateView instead of an AlertDialog. The shared picker layout has its toolbar and its
 * cancel and choose buttons hidden, so only a titled vertical list remains. The adapter's selected
 * position is written out in onSaveInstanceState. After recreation, onActivityCreated puts it back
 * into the new adapter and scrolls to it. That step relies on onCreateView having already
 * installed the adapter.
 */
package com.allenia.gamesome.v2.gui.dialogs;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.PickerFragmentLayoutBinding;
import com.allenia.gamesome.v2.gui.adapter.GenreCursorAdapter;
import com.allenia.gamesome.v2.gui.adapter.PlatformAdapter;
import com.allenia.gamesome.v2.gui.adapter.PlatformVisibilityAdapter;
import com.allenia.gamesome.v2.gui.decoration.DividerItemDecoration;

import java.io.File;

public class InstalledAppsPickerFragment extends AppCompatDialogFragment {

    /**
     * Created in onCreateView. The save and restore methods read the RecyclerView through it, so
     * they must run after the view exists.
     */
    PickerFragmentLayoutBinding binding;
    private File storageDir = new File(Environment.getExternalStorageDirectory().getPath()); //default directory



    /**
     * Adds nothing to the base attach: this dialog requires no listener from its activity.
     */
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
        //INIT VIEWS
        binding = DataBindingUtil.inflate(inflater, R.layout.picker_fragment_layout, container, false);

        //SET TITLE, HIDE TOOLBAR
        getDialog().setTitle(R.string.dialog_installed_apps_title);
        // The title goes on the dialog window because the layout's own toolbar is hidden.
        // getDialog() is usable here because in dialog mode the window is created before
        // onCreateView.
        binding.dialogToolbar.setVisibility(View.GONE);

        //REMOVE BUTTONS
        binding.dialogButtonCancel.setVisibility(View.GONE);
        binding.dialogButtonChoose.setVisibility(View.GONE);

        // Vertical is already the default orientation of LinearLayoutManager; setting it makes one
        // item per row explicit.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.dialogRecyclerView.setLayoutManager(layoutManager);

        binding.dialogRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
        PlatformVisibilityAdapter adapter = new PlatformVisibilityAdapter(getActivity());
        // The adapter is created fresh each time the view is built, so any earlier selection comes
        // back only through the restore in onActivityCreated.
        binding.dialogRecyclerView.setAdapter(adapter);

        return binding.getRoot();
    }

    /**
     * The state is written only when the list holds a PlatformVisibilityAdapter, and the
     * instanceof test also excludes null. The key must match the one read in onActivityCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        //save selected item on configuration change
        if(binding.dialogRecyclerView.getAdapter() != null && binding.dialogRecyclerView.getAdapter() instanceof PlatformVisibilityAdapter){
            PlatformVisibilityAdapter adapter = (PlatformVisibilityAdapter) binding.dialogRecyclerView.getAdapter();
            outState.putInt("MyAdapter.mSelectedItem", adapter.getSelectedPosition());
        }

        super.onSaveInstanceState(outState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The saved bundle is non-null only when the fragment is recreated, so a first showing
        // keeps the adapter's own initial selection.
        if(savedInstanceState != null){
            final PlatformVisibilityAdapter adapter = (PlatformVisibilityAdapter) binding.dialogRecyclerView.getAdapter();

            //update adapter
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            // The row at the adapter's initial position is refreshed first and the row at the
            // restored position afterwards, so both rows redraw. For example, with a saved value
            // of 5, the initial row loses its highlight and row 5 gains it. A missing key falls
            // back to 0.
            adapter.setSelectedPosition(savedInstanceState.getInt("MyAdapter.mSelectedItem", 0));
            adapter.notifyItemChanged(adapter.getSelectedPosition());

            // Posting defers the scroll until the queued message runs, after the current pass that
            // lays out the list. The offset 0 places the selected row at the top of the list.
            binding.dialogRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) binding.dialogRecyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
                }
            });
        }
    }




}
