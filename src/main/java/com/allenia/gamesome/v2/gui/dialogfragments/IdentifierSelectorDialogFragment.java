/*
 * Presents a list of string choices from the arguments with one preselected, and forwards the
 * picked string to the hosting activity. onAttach requires the activity to be a
 * NavigationListener. onCreateView reads "data" and "selection" and hands them, with this fragment
 * as NameListener, to an IdentifierChoiceAdapter. When the adapter reports a name through
 * onNameChosen, the dialog is dismissed and the activity is asked to navigate with this fragment's
 * tag and the name stored under "alias". The adapter's selected position survives recreation
 * through the "ADAPTER_SELECTION" key.
 */
package com.allenia.gamesome.v2.gui.dialogfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.utils.Callbacks.NameListener;
import com.allenia.gamesome.v2.core.utils.Callbacks.NavigationListener;
import com.allenia.gamesome.v2.gui.adapters.IdentifierChoiceAdapter;
import com.allenia.gamesome.v2.gui.decoration.DividerItemDecoration;

import java.util.ArrayList;

public class IdentifierSelectorDialogFragment extends AppCompatDialogFragment
        implements NameListener {

    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;

    /**
     * Both stay null unless the arguments hold both "data" and "selection"; they are then passed
     * to the adapter as they are.
     */
    ArrayList<String> items;
    String selection;

    /**
     * Assigned in onAttach, so it is set before any choice can arrive.
     */
    NavigationListener listener;

    public IdentifierSelectorDialogFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        super.onAttach(context);
        // The check is made on getActivity(), not on the context parameter. A host that is not a
        // NavigationListener makes attaching fail with ClassCastException.
        if (!(getActivity() instanceof NavigationListener)) {
            throw new ClassCastException("Context must implement YesNoListener!");
        }
        listener = (NavigationListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read the choices and the current selection from the arguments
        if(getArguments() != null && getArguments().containsKey("data") && getArguments().containsKey("selection")) {
            items = getArguments().getStringArrayList("data");
            selection = getArguments().getString("selection");
        }

        View view = inflater.inflate(R.layout.recyclerview_layout, container, false);
        ButterKnife.bind(this, view);

        // Initialize recycler view
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), null));
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(new IdentifierChoiceAdapter(getContext(), items, selection, this));
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The cast assumes onCreateView has already installed the adapter.
        outState.putInt("ADAPTER_SELECTION", ((IdentifierChoiceAdapter)mRecyclerView.getAdapter()).getSelectedPosition());
        super.onSaveInstanceState(outState);
    }

    /**
     * The stored position defaults to 0 when the key is absent. It is applied before
     * super.onActivityCreated runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        //This will cause the selection to persist when user leaves/returns the dialog
        if(savedInstanceState != null)
            ((IdentifierChoiceAdapter)mRecyclerView.getAdapter()).setSelectedPosition(savedInstanceState.getInt("ADAPTER_SELECTION", 0));

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onNameChosen(String data) {

        //We just need to pass on the selection
        dismiss();
        // For example, choosing "foo" sends a bundle holding alias="foo", together with this
        // fragment's tag, so the activity can tell which dialog answered.
        Bundle args = new Bundle();
        args.putString("alias", data);
        listener.onNavigate(getTag(), args);
    }
}
