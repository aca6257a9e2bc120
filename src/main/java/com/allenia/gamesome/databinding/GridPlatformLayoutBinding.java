/*
 * Shows a PlatformViewModel in a grid card. The card gets the model's colour, title gets the
 * game-count text and subtitle gets the name, and PlatformAdapter.loadPlatformImage receives the
 * icon view, icon URI and name. Setting the model or a change notice with id 0 sets dirty bit 0x1,
 * invalidateAll sets 0x2, and the scheduled executeBindings pass reads all four getters once and
 * writes every view.
 */
package com.allenia.gamesome.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.mvvm.viewmodel.PlatformViewModel;
import com.allenia.gamesome.v2.mobile.adapter.PlatformAdapter;

public class GridPlatformLayoutBinding extends ViewDataBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds;

	static {
		sViewsWithIds = new SparseIntArray();
		// One id entry, linearLayout at slot 5. The root at slot 0 and slots 1 to 4 are filled
		// from tags that the constructor then clears.
		sViewsWithIds.put(R.id.linearLayout, 5);
	}

	// views
	public final CardView cardView;
	public final LinearLayout contentLayout;
	public final LinearLayout linearLayout;
	public final TextView title;
	public final ImageView icon;
	public final TextView subtitle;
	// variables
	private PlatformViewModel viewModel;
	/**
	 * Bit 0x1 tracks the view model and 0x2 tracks invalidateAll. Starting at -1 sets both until
	 * the constructor's invalidateAll sets the flags to 0x2.
	 */
	private long mDirtyFlags = -1;

	public GridPlatformLayoutBinding(DataBindingComponent bindingComponent, View root) {
		// One observable slot is reserved, index 0, used by updateRegistration in setViewModel.
		super(bindingComponent, root, 1);
		final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
		this.cardView = (CardView) bindings[1];
		this.cardView.setTag(null);
		this.contentLayout = (LinearLayout) bindings[0];
		this.contentLayout.setTag(null);
		this.linearLayout = (LinearLayout) bindings[5];
		this.title = (TextView) bindings[4];
		this.title.setTag(null);
		this.icon = (ImageView) bindings[2];
		this.icon.setTag(null);
		this.subtitle = (TextView) bindings[3];
		this.subtitle.setTag(null);
		setRootTag(root);
		this.invalidateAll();
	}

	public void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 0x2L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			return mDirtyFlags != 0;
		}
	}

	public void setViewModel(PlatformViewModel viewModel) {
		// Registers the model at slot 0 so its change notices reach onFieldChange with
		// localFieldId 0.
		updateRegistration(0, viewModel);
		this.viewModel = viewModel;
		synchronized (this) {
			mDirtyFlags |= 0x1L;
		}
		// binding id of the view model variable
		notifyPropertyChanged(3);
		super.requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
		switch (localFieldId) {
			case 0:
				return onChangeViewModel((PlatformViewModel) variable, variableId);
		}
		return false;
	}

	private boolean onChangeViewModel(PlatformViewModel viewModel, int variableId) {
		// A notice with id 0 sets 0x1 and returns true; any other id returns false and changes
		// nothing.
		switch (variableId) {
			case 0: {
				synchronized (this) {
					mDirtyFlags |= 0x1L;
				}
				return true;
			}
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		// Taking and clearing the flags under the lock means a bit set by setViewModel during this
		// pass waits for the next one instead of being lost.
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		PlatformViewModel viewModel = this.viewModel;
		int viewModelColor = 0;
		java.lang.String viewModelGameCountText = null;
		java.lang.String viewModelIconUri = null;
		java.lang.String viewModelName = null;

		if ((dirtyFlags & 0x3L) != 0) {


			// If viewModel is null, the card colour is set to 0 and the texts, icon URI and name
			// passed on are null.
			if (viewModel != null) {
				// read viewModel.color
				viewModelColor = viewModel.getColor();
				// read viewModel.gameCountText
				viewModelGameCountText = viewModel.getGameCountText();
				// read viewModel.iconUri
				viewModelIconUri = viewModel.getIconUri();
				// read viewModel.name
				viewModelName = viewModel.getName();
			}
		}
		// batch finished
		if ((dirtyFlags & 0x3L) != 0) {

			this.cardView.setCardBackgroundColor(viewModelColor);
			TextViewBindingAdapter.setText(this.title, viewModelGameCountText);
			// The icon view is handed over with both the URI and the name.
			PlatformAdapter.loadPlatformImage(this.icon, viewModelIconUri, viewModelName);
			TextViewBindingAdapter.setText(this.subtitle, viewModelName);
		}
	}

	public static GridPlatformLayoutBinding bind(View view, DataBindingComponent component) {
		// Only a view tagged exactly "layout/grid_platform_layout_0" is accepted; any other or
		// null tag throws.
		if (!"layout/grid_platform_layout_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new GridPlatformLayoutBinding(component, view);
	}
}
