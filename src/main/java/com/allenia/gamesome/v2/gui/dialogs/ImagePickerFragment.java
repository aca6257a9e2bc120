/*
 * Lets the user browse storage and pick a file in a dialog backed by a FileBrowserAdapter that is
 * given the extensions jpg and png. The chosen path goes to the host activity through
 * Callbacks.SlugListener. The fragment acts as the adapter's SlugListener, so a pick reaches
 * onPathChosen here, is forwarded to the host listener, and closes the dialog. The host is
 * captured in onAttach, and the adapter's selected row is saved and restored across recreation.
 */
package com.allenia.gamesome.v2.gui.dialogs;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.PickerFragmentLayoutBinding;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.gui.adapter.FileBrowserAdapter;
import com.allenia.gamesome.v2.gui.decoration.DividerItemDecoration;

import java.io.File;

public class ImagePickerFragment extends BasePickerFragment implements View.OnClickListener, Callbacks.SlugListener {

	/**
	 * External storage root, handed to the adapter only below API 23.
	 */
	private File rootDir = new File(Environment.getExternalStorageDirectory().getPath());
	private PickerFragmentLayoutBinding binding;

	Callbacks.SlugListener listener = null;

	/**
	 * The host context must implement SlugListener, otherwise attaching throws ClassCastException,
	 * so listener is set before any view callback runs.
	 */
	public void onAttach(Context context )  {
		super.onAttach(context);
		if(context instanceof Callbacks.SlugListener)
			listener = (Callbacks.SlugListener)context;
		else
			throw new ClassCastException("Context must implement OnDirectoryChosenListener!");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater ,R.layout.picker_fragment_layout, container, false);
		// Choose and cancel are hidden, so a selection arrives only through the adapter's
		// onPathChosen callback.
		binding.dialogButtonCancel.setVisibility(View.GONE);
		binding.dialogButtonChoose.setVisibility(View.GONE);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		binding.dialogRecyclerView.setLayoutManager(linearLayoutManager);
		binding.dialogRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
		binding.dialogToolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary_dark));
		binding.dialogToolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.white));
		// Below API 23 the adapter starts from rootDir, otherwise from null. It also receives the
		// toolbar, whose title onClick reads as the path, and the jpg and png extensions.
		binding.dialogRecyclerView.setAdapter(new FileBrowserAdapter(getContext(), Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? rootDir : null, binding.dialogToolbar, this, false, new String[] {"jpg", "png"}));
		return binding.getRoot();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the selected row under the key that onActivityCreated reads; nothing is saved when
		// no FileBrowserAdapter is attached.
		if (binding.dialogRecyclerView.getAdapter() != null && binding.dialogRecyclerView.getAdapter() instanceof FileBrowserAdapter)
			outState.putInt("MyAdapter.mSelectedItem", ((FileBrowserAdapter) binding.dialogRecyclerView.getAdapter()).getSelectedPosition());

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {

			// Restore state
			final FileBrowserAdapter adapter = ((FileBrowserAdapter) binding.dialogRecyclerView.getAdapter());
			// The old and the new positions are both notified, so the old highlight clears and the
			// new one shows; without a saved key row 0 is used.
			adapter.notifyItemChanged(adapter.getSelectedPosition());
			adapter.setSelectedPosition(savedInstanceState.getInt("MyAdapter.mSelectedItem", 0));
			adapter.notifyItemChanged(adapter.getSelectedPosition());

			// Scroll to item after a slight delay
			binding.dialogRecyclerView.post(new Runnable() {
				// Waits for layout, then puts the selected row at the top with zero offset.
				@Override
				public void run() {
					((LinearLayoutManager) binding.dialogRecyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId( ))  {
			case R.id.dialog_button_choose:
				dismiss();
				listener.onPathChosen(binding.dialogToolbar.getTitle( ).toString( ));
				break;
		case R.id.dialog_button_cancel:			
				dismiss();
				break;
		}
	}


	/**
	 * Forwards the adapter's pick to the host first, then closes the dialog.
	 */
	@Override
	public void onPathChosen(String path) {
		listener.onPathChosen(path);
		dismiss();
	}
}
