/*
 * Shows the list built by PlatformAdapter in a dialog that uses its own view. The shared picker
 * layout has its toolbar and buttons hidden, so it shows only a titled vertical list. When the
 * fragment is recreated, the adapter's selected position is saved under "MyAdapter.mSelectedItem".
 * onActivityCreated then applies it to the new adapter and scrolls the row to the top. The restore
 * relies on onCreateView having already set both the adapter and the layout manager.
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
import com.allenia.gamesome.v2.gui.decoration.DividerItemDecoration;

import java.io.File;

public class PlatformPickerFragment extends AppCompatDialogFragment {

    /**
     * Assigned in onCreateView and used by both the save and restore steps.
     */
    PickerFragmentLayoutBinding binding;
    private File storageDir = new File(Environment.getExternalStorageDirectory().getPath()); //default directory



    /**
     * This dialog needs no callback from its activity, so attaching adds nothing.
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
        getDialog().setTitle(R.string.dialog_platform_visibility_title);
        // The title is set on the dialog window because the layout's toolbar is hidden.
        binding.dialogToolbar.setVisibility(View.GONE);

        //REMOVE BUTTONS
        binding.dialogButtonCancel.setVisibility(View.GONE);
        binding.dialogButtonChoose.setVisibility(View.GONE);

        // One row per platform in a vertical list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.dialogRecyclerView.setLayoutManager(layoutManager);

        binding.dialogRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
        PlatformAdapter adapter = new PlatformAdapter(getActivity());
        // A fresh adapter starts with its own default selection; any saved selection is applied
        // later in onActivityCreated.
        binding.dialogRecyclerView.setAdapter(adapter);

        return binding.getRoot();
    }

    /**
     * Only a PlatformAdapter's selection is written, and the instanceof test also excludes a null
     * adapter. The key must match the one read in onActivityCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        //save selected item on configuration change
        if(binding.dialogRecyclerView.getAdapter() != null && binding.dialogRecyclerView.getAdapter() instanceof PlatformAdapter){
            PlatformAdapter adapter = (PlatformAdapter) binding.dialogRecyclerView.getAdapter();
            outState.putInt("MyAdapter.mSelectedItem", adapter.getSelectedPosition());
        }

        super.onSaveInstanceState(outState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // State exists only after recreation, so the first display keeps the adapter's default
        // selection.
        if(savedInstanceState != null){
            final PlatformAdapter adapter = (PlatformAdapter) binding.dialogRecyclerView.getAdapter();

            //update adapter
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            // The old row and the restored row are both refreshed, so the highlight moves. For
            // example, restoring 3 redraws the default row and row 3. A missing key falls back to
            // 0.
            adapter.setSelectedPosition(savedInstanceState.getInt("MyAdapter.mSelectedItem", 0));
            adapter.notifyItemChanged(adapter.getSelectedPosition());

            // The scroll runs from the view's message queue after layout has finished. Offset 0
            // puts the selected row at the top.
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
