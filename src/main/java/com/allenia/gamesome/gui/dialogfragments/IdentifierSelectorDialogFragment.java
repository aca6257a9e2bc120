/*
 * Shows a dialog that lists the string choices passed as "data", with the current "selection"
 * marked, and returns the picked item to the hosting activity. onAttach requires the activity to
 * implement DialogResultListener. The adapter calls onItemSelected, which dismisses the dialog and
 * sends the item under "alias", tagged with this fragment's tag. The adapter's selected position
 * is kept across recreation through onSaveInstanceState and onActivityCreated.
 */
package com.allenia.gamesome.gui.dialogfragments;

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
import com.allenia.gamesome.core.utils.FragmentCallbacks.DialogResultListener;
import com.allenia.gamesome.core.utils.FragmentCallbacks.ItemSelectionListener;
import com.allenia.gamesome.gui.adapters.IdentifierChoiceAdapter;
import com.allenia.gamesome.gui.decorations.ListDividerDecoration;

import java.util.ArrayList;

public class IdentifierSelectorDialogFragment extends AppCompatDialogFragment implements ItemSelectionListener {
    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;
    String selection;
    ArrayList<String> choices;
    /**
     * Set in onAttach, and onItemSelected relies on it being non-null.
     */
    DialogResultListener listener;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The check uses getActivity(), not the context passed in; a host that is not a
        // DialogResultListener stops the attach with an exception.
        if (getActivity() instanceof DialogResultListener) {
            listener = (DialogResultListener) getActivity();
        } else {
            throw new ClassCastException("Context must implement YesNoListener!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both keys must be present. Otherwise choices and selection stay null and the adapter is
        // built with nulls.
        if (getArguments() != null && getArguments().containsKey("data") && getArguments().containsKey("selection")) {
            choices = getArguments().getStringArrayList("data");
            selection = getArguments().getString("selection");
        }
        View rootView = inflater.inflate(R.layout.recyclerview_layout, container, false);
        ButterKnife.bind(this, rootView);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), null));
        mRecyclerView.setLayoutManager(llm);
        // The adapter gets this fragment as its ItemSelectionListener, so a pick comes back
        // through onItemSelected.
        mRecyclerView.setAdapter(new IdentifierChoiceAdapter(getContext(), choices, selection, this));
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This assumes onCreateView has already set the adapter, which it always does once the
        // view exists.
        outState.putInt("ADAPTER_SELECTION", ((IdentifierChoiceAdapter)mRecyclerView.getAdapter()).getSelectedPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the adapter exists. The position is restored before super,
        // and 0 is used when the key is missing.
        if (savedInstanceState != null) {
            ((IdentifierChoiceAdapter) mRecyclerView.getAdapter()).setSelectedPosition(savedInstanceState.getInt("ADAPTER_SELECTION", 0));
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemSelected(String item) {
        // The dialog is dismissed first and then reports. getTag() lets the activity tell this
        // dialog's result apart from other dialogs that share the same listener.
        dismiss();
        Bundle b = new Bundle();
        b.putString("alias", item);
        listener.onDialogResult(getTag(), b);
    }
}
