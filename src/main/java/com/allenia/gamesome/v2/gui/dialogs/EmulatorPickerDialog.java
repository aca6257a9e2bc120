/*
 * Lets the user pick one emulator from a serialized list passed under the data argument, shown by
 * an EmulatorAdapter that calls back onEmulatorSelected. The chosen entry's package name, alias
 * and name, plus the whole list, are bundled and handed to the host's onNavigate together with
 * this fragment's tag. The selected row is saved in onSaveInstanceState and restored in
 * onActivityCreated.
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
import com.allenia.gamesome.databinding.PickerFragmentLayoutBinding;
import com.allenia.gamesome.v2.core.mvvm.model.Emulator;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.gui.adapter.EmulatorAdapter;

import java.util.ArrayList;

public class EmulatorPickerDialog extends AppCompatDialogFragment {
	PickerFragmentLayoutBinding binding;
	private ArrayList<Emulator> emulators = null;

	private Callbacks.NavigationListener listener;
	private EmulatorAdapter adapter = null;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Checks the hosting activity rather than the passed context, and throws
		// ClassCastException when it does not implement NavigationListener.
		if(getActivity() instanceof Callbacks.NavigationListener)
			listener = (Callbacks.NavigationListener) getActivity();
		else
			throw new ClassCastException("Context must implement YesNoListener!");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;

		// Without a data argument no layout is inflated and null is returned, leaving binding,
		// adapter and emulators unset.
		if (getArguments() != null && getArguments().containsKey("data")) {
			emulators = (ArrayList<Emulator>) getArguments().getSerializable("data");
			adapter = new EmulatorAdapter(getActivity(), emulators, this);
			binding = DataBindingUtil.inflate(inflater, R.layout.picker_fragment_layout, container, false);
			binding.dialogToolbar.setVisibility(View.GONE);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
			linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			binding.dialogButtonCancel.setVisibility(View.GONE);
			binding.dialogButtonChoose.setVisibility(View.GONE);
			binding.dialogRecyclerView.setLayoutManager(linearLayoutManager);
			binding.dialogRecyclerView.setAdapter(adapter);
			// The toolbar is hidden, so the title goes on the dialog window instead.
			getDialog().setTitle(R.string.dialog_set_emulator_title);
			v = binding.getRoot();
		}
		
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("selected_emu", ((EmulatorAdapter) binding.dialogRecyclerView.getAdapter()).getSelectedPosition());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {

			// Restore state
			adapter.notifyItemChanged(adapter.getSelectedPosition());
			// Both the old and the new rows are notified so the old highlight clears and the new
			// one draws; a missing key falls back to row 0.
			adapter.setSelectedPosition(savedInstanceState.getInt("selected_emu", 0));
			adapter.notifyItemChanged(adapter.getSelectedPosition());

			// Scroll to item after a slight delay
			binding.dialogRecyclerView.post(new Runnable() {
				// Posted so the scroll runs after layout and lands on the restored row.
				@Override
				public void run() {
					((LinearLayoutManager) binding.dialogRecyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
				}
			});
		}
	}


	public void onEmulatorSelected(int emuPosition) {
		// Always dismisses; a negative position means nothing was picked and nothing is sent. For
		// position 2, all three strings come from emulators.get(2).
		dismiss();
		if (emuPosition > -1)  {
			Bundle data = new Bundle();
			data.putString("package_name", emulators.get(emuPosition).packageName);
			data.putString("alias", emulators.get(emuPosition).alias);
			data.putString("name", emulators.get(emuPosition).name);
			data.putSerializable("data", emulators);
			if (listener != null)
				listener.onNavigate(getTag(), data);
		}
	}
}
