/*
 * Fills a genre grid card from a GenreViewModel. It sets the card colour, a game-count text and
 * the name text, and passes the icon view to GenreAdapter.loadGenreImage with the cover URI and
 * name. The model is registered as observable field 0. setViewModel or a change notice with id 0
 * sets dirty bit 0x1, invalidateAll sets 0x2, and executeBindings rebinds all four views whenever
 * either bit is in its snapshot.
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
import com.allenia.gamesome.v2.core.mvvm.viewmodel.GenreViewModel;
import com.allenia.gamesome.v2.mobile.adapter.GenreAdapter;

public class GridGenreLayoutBinding extends ViewDataBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds;

	static {
		sViewsWithIds = new SparseIntArray();
		// linearLayout alone is found by id, at slot 5. The root contentLayout at slot 0 and the
		// views in slots 1 to 4 come from tagged views, which the constructor untags.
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
	private GenreViewModel viewModel;
	private long mDirtyFlags = -1;

	public GridGenreLayoutBinding(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 1);
		// Six slots: root 0, card 1, icon 2, subtitle 3, title 4 and the id-mapped linearLayout 5.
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
			// Overwrites any pending 0x1 with 0x2; the 0x3 mask in executeBindings treats both
			// bits alike, so every view is still refreshed.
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

	public void setViewModel(GenreViewModel viewModel) {
		updateRegistration(0, viewModel);
		this.viewModel = viewModel;
		synchronized (this) {
			mDirtyFlags |= 0x1L;
		}
		// binding id of the view model variable
		notifyPropertyChanged(2);
		super.requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
		switch (localFieldId) {
			case 0:
				return onChangeViewModel((GenreViewModel) variable, variableId);
		}
		return false;
	}

	private boolean onChangeViewModel(GenreViewModel viewModel, int variableId) {
		switch (variableId) {
			// Only id 0 sets bit 0x1 and returns true. Any other id returns false without marking
			// the card dirty.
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
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		GenreViewModel viewModel = this.viewModel;
		java.lang.String viewModelGameCountText = null;
		int viewModelColor = 0;
		java.lang.String viewModelName = null;
		java.lang.String viewModelCoverUri = null;

		// With a null viewModel the defaults still reach the views: colour 0, null texts, and a
		// null URI and name passed to loadGenreImage.
		if ((dirtyFlags & 0x3L) != 0) {


			if (viewModel != null) {
				// read viewModel.gameCountText
				viewModelGameCountText = viewModel.getGameCountText();
				// read viewModel.color
				viewModelColor = viewModel.getColor();
				// read viewModel.name
				viewModelName = viewModel.getName();
				// read viewModel.coverUri
				viewModelCoverUri = viewModel.getCoverUri();
			}
		}
		// batch finished
		if ((dirtyFlags & 0x3L) != 0) {

			// All four setters run together, so a change to any single getter refreshes every
			// view, not only the one whose value changed.
			this.cardView.setCardBackgroundColor(viewModelColor);
			TextViewBindingAdapter.setText(this.title, viewModelGameCountText);
			GenreAdapter.loadGenreImage(this.icon, viewModelCoverUri, viewModelName);
			TextViewBindingAdapter.setText(this.subtitle, viewModelName);
		}
	}

	public static GridGenreLayoutBinding bind(View view, DataBindingComponent component) {
		// A view whose plain tag is not the genre layout tag string, or is null, is refused with a
		// RuntimeException before any cast.
		if (!"layout/grid_genre_layout_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new GridGenreLayoutBinding(component, view);
	}
}
