/*
 * Shows a single-choice list of strings with the current choice marked, using a
 * RadioDetailsAdapter that reports the pick through onNameChosen. The choice is sent to the host
 * activity's onNavigate as an alias entry, together with this fragment's tag. The adapter's
 * selected row is saved under ADAPTER_SELECTION and put back in onActivityCreated.
 */
package com.allenia.gamesome.v2.gui.dialogs;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.RecyclerviewLayoutBinding;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.gui.adapter.RadioDetailsAdapter;
import com.allenia.gamesome.v2.gui.decoration.DividerItemDecoration;

import java.util.ArrayList;

public class SelectionListDialog extends AppCompatDialogFragment implements Callbacks.NameListener {
	String selection;
	ArrayList<String> items;
	Callbacks.NavigationListener listener;
	RecyclerviewLayoutBinding binding;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		// Checks the hosting activity, not the passed context, and throws ClassCastException when
		// it does not implement NavigationListener.
		if (getActivity( ) instanceof Callbacks.NavigationListener)
			listener = (Callbacks.NavigationListener) getActivity( );
		else
			throw new ClassCastException("Context must implement YesNoListener!");
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		if (getArguments( ) != null)  {
			// Both data and selection must be present; if either is missing, items and selection
			// stay null and are passed to the adapter as null.
			if (getArguments( ).containsKey("data") && getArguments( ).containsKey("selection"))  {
				items = getArguments( ).getStringArrayList("data");
				selection = getArguments( ).getString("selection");
			}
		}
		
		binding = DataBindingUtil.inflate(inflater, R.layout.recyclerview_layout, container, false);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		binding.recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), null));
		binding.recyclerView.setLayoutManager(linearLayoutManager);
		binding.recyclerView.setAdapter(new RadioDetailsAdapter(getContext(), items, selection, this));
		return binding.getRoot();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("ADAPTER_SELECTION", ((RadioDetailsAdapter)binding.recyclerView.getAdapter( )).getSelectedPosition( ));
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The saved row is applied before super.onActivityCreated, with 0 used when the key is
		// absent.
		if (savedInstanceState != null)
			((RadioDetailsAdapter)binding.recyclerView.getAdapter( )).setSelectedPosition(savedInstanceState.getInt("ADAPTER_SELECTION", 0));
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onNameChosen(String name) {
		// Dismisses first, then sends the chosen name under alias.
		dismiss();
		Bundle data = new Bundle();
		data.putString("alias", name);
		listener.onNavigate(getTag(), data);
	}
}
