/*
 * Shows a list of Emulator objects passed in the "data" argument and reports the picked one to the
 * hosting activity. onAttach takes the activity as a DialogResultListener. onCreateView builds an
 * EmulatorChoiceAdapter over the list, hides the toolbar and both buttons, and passes this
 * fragment to the adapter. The chosen index reaches returnSelection, which sends the result. The
 * selected index is saved under "selected_emu" and restored in onActivityCreated, which runs after
 * onCreateView has made the adapter.
 */
package com.allenia.gamesome.gui.dialogfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.core.mvvm.model.Emulator;
import com.allenia.gamesome.core.utils.FragmentCallbacks;
import com.allenia.gamesome.gui.adapters.EmulatorChoiceAdapter;

import java.util.ArrayList;

public class EmulatorSelectorDialogFragment extends AppCompatDialogFragment {

    @Bind(R.id.dialog_recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.dialog_toolbar) Toolbar tb;

    private FragmentCallbacks.DialogResultListener listener;
    private EmulatorChoiceAdapter adapter;
    private ArrayList<Emulator> emulators;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity must implement DialogResultListener; any other host stops the attach with a
        // ClassCastException.
        if (getActivity() instanceof FragmentCallbacks.DialogResultListener) {
            listener = (FragmentCallbacks.DialogResultListener) getActivity();
        } else {
            throw new ClassCastException("Context must implement YesNoListener!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a "data" argument no adapter is created and the fragment shows no view.
        if (getArguments() != null && getArguments().containsKey("data")) {
            emulators = (ArrayList<Emulator>) getArguments().getSerializable("data");
            adapter = new EmulatorChoiceAdapter(getActivity(), emulators, this);
        }
        else
            return null;

        View v = inflater.inflate(R.layout.picker_fragment_layout, container, false);
        ButterKnife.bind(this, v);

        tb.setVisibility(View.GONE);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        v.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
        v.findViewById(R.id.dialog_button_choose).setVisibility(View.GONE);

        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setAdapter(adapter);

        getDialog().setTitle(R.string.dialog_set_emulator_title);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("selected_emu", ((EmulatorChoiceAdapter) mRecyclerView.getAdapter()).getSelectedPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The old position is notified, the selection is moved, and then the new position is
        // notified so both rows redraw. The scroll is posted so it runs after the list is laid
        // out, which puts the restored row at the top. A missing key restores position 0.
        if (savedInstanceState != null) {
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            adapter.setSelectedPosition(savedInstanceState.getInt("selected_emu", 0));
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    mLayoutManager.scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
                }
            });
        }
    }

    /**
     * The dialog is dismissed first, and only a non-negative index is reported. The bundle holds
     * the chosen emulator's alias and name plus the whole list under "data", tagged with this
     * fragment's tag; for example, selection 2 sends the alias and name of emulators.get(2).
     */
    public void returnSelection(int selection){
        this.dismiss();

        if(selection > -1) {
            Bundle resultBundle = new Bundle();
            resultBundle.putString("alias", emulators.get(selection).alias);
            resultBundle.putString("name", emulators.get(selection).name);
            resultBundle.putSerializable("data", emulators);

            if (listener != null)
                listener.onDialogResult(getTag(), resultBundle);
        }

    }
}
