/*
 * Shows the emulators passed in the arguments under "data" and lets the user pick one.
 * onCreateView builds an EmulatorChoiceAdapter over that list and passes this fragment to it.
 * onEmulatorSelected dismisses the dialog and, for an index of 0 or more, sends the chosen
 * emulator's package name, alias and name, plus the whole list, to the host NavigationListener
 * together with this fragment's tag. The selected position survives recreation under the
 * "selected_emu" key.
 */
package com.allenia.gamesome.v2.gui.dialogfragments;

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
import com.allenia.gamesome.v2.core.mvvm.model.Emulator;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.gui.adapters.EmulatorChoiceAdapter;

import java.util.ArrayList;

public class EmulatorSelectorDialogFragment extends AppCompatDialogFragment {

    @Bind(R.id.dialog_recycler_view)
    RecyclerView mRecyclerView;

    @Bind(R.id.dialog_toolbar)
    Toolbar tb;

    private EmulatorChoiceAdapter adapter;
    private ArrayList<Emulator> emulators;

    /**
     * The host activity, kept in onAttach, which receives the chosen emulator through onNavigate.
     */
    private Callbacks.NavigationListener listener;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is checked and stored, not the context argument. A host that is not a
        // NavigationListener fails at attach.
        if (!(getActivity() instanceof Callbacks.NavigationListener)) throw new ClassCastException("Context must implement YesNoListener!");
        listener = (Callbacks.NavigationListener) getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        // Without a "data" argument no view is inflated, null is returned, and the adapter, list
        // and bound fields stay unset.
        if (getArguments()!=null && getArguments().containsKey("data")) {
            // The list is kept in a field because onEmulatorSelected reads entries from it by
            // index and sends it back whole.
            emulators = (ArrayList)getArguments().getSerializable("data");
            adapter = new EmulatorChoiceAdapter(getActivity(), emulators, EmulatorSelectorDialogFragment.this);
            v = inflater.inflate(R.layout.picker_fragment_layout, container, false);
            ButterKnife.bind(this, v);

            // The toolbar and both buttons are hidden, which leaves the dialog title set below as
            // the only heading.
            tb.setVisibility(View.GONE);

            // Build the layout
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            v.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
            v.findViewById(R.id.dialog_button_choose).setVisibility(View.GONE);
            mRecyclerView.setLayoutManager(llm);
            mRecyclerView.setAdapter(adapter);

            getDialog().setTitle(R.string.dialog_set_emulator_title);
        }
        return v;
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // mRecyclerView is null when no view was built, and then nothing is saved.
        if (mRecyclerView != null) {
            savedInstanceState.putInt("selected_emu", ((EmulatorChoiceAdapter) mRecyclerView.getAdapter()).getSelectedPosition());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the highlight on recreation. The old row is redrawn, the saved index (0 if
        // absent) becomes selected, its row is redrawn, and a posted scroll brings it to the top
        // once the list has laid out.
        if (savedInstanceState!=null) {
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            adapter.setSelectedPosition(savedInstanceState.getInt("selected_emu", 0));
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
                }
            });
        }
    }



    /**
     * Dismisses in every case, and a negative idx only closes the dialog. For example, idx 2 sends
     * the package name, alias and name of emulators.get(2), with the full list under "data".
     */
    public void onEmulatorSelected(int idx) {
        dismiss();
        if (idx>-1) {
            Bundle data = new Bundle();
            data.putString("package_name", emulators.get(idx).packageName);
            data.putString("alias", emulators.get(idx).alias);
            data.putString("name", emulators.get(idx).name);
            data.putSerializable("data", emulators);
            // The fragment's tag goes to onNavigate as the first argument, so the host knows which
            // dialog produced the data.
            if (listener!=null) listener.onNavigate(EmulatorSelectorDialogFragment.this.getTag(), data);
        }
    }

}
