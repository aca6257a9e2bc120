/*
 * Binds one GameViewModel to a grid card. It sets the card's background colour, the visibility of
 * its content layout and two texts, and passes the cover ImageView to GameAdapter.loadBoxart.
 * setViewModel registers the model as observable field 0, sets dirty bit 0x1 and schedules a
 * rebind; a change notice from the model with id 0 also sets 0x1 through onFieldChange.
 * executeBindings snapshots and clears the flags, reads each getter once and writes all values to
 * the views in one batch.
 */
package com.allenia.gamesome.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.mvvm.viewmodel.GameViewModel;
import com.allenia.gamesome.v2.mobile.adapter.GameAdapter;

public class GridGameLayoutBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Only linearLayout is found by id, at slot 6. mapBindings fills slots 0 to 5 from the
        // views' own tags, which the constructor then clears.
        sViewsWithIds.put(R.id.linearLayout, 6);
    }

    // views
    public final CardView cardView;
    public final LinearLayout contentLayout;
    public final FrameLayout frameLayout;
    public final LinearLayout linearLayout;
    public final TextView title;
    public final ImageView cover;
    public final TextView subtitle;

    // variables
    private GameViewModel viewModel;
    /**
     * Bit 0x1 means the view model changed and 0x2 is set by invalidateAll; executeBindings acts
     * when either is present. The initial -1 has both bits set.
     */
    private long mDirtyFlags = -1;

    public GridGameLayoutBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observable slot, which setViewModel fills at index 0 through
        // updateRegistration.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.cardView = (CardView) bindings[1];
        this.cardView.setTag(null);
        this.contentLayout = (LinearLayout) bindings[3];
        this.contentLayout.setTag(null);
        this.frameLayout = (FrameLayout) bindings[0];
        this.frameLayout.setTag(null);
        this.linearLayout = (LinearLayout) bindings[6];
        this.title = (TextView) bindings[5];
        this.title.setTag(null);
        this.cover = (ImageView) bindings[2];
        this.cover.setTag(null);
        this.subtitle = (TextView) bindings[4];
        this.subtitle.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // This replaces the flags with 0x2 instead of ORing it in, dropping any pending 0x1.
            // executeBindings tests the mask 0x3, so the next pass still rebinds every view.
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

    public void setViewModel(GameViewModel viewModel) {
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // binding id of the view model variable
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((GameViewModel) variable, variableId);
        }
        return false;
    }

    private boolean onChangeViewModel(GameViewModel viewModel, int variableId) {
        // Only a change notice with id 0 marks the card dirty and returns true. Any other id
        // returns false and leaves the views as they are.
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
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        GameViewModel viewModel = this.viewModel;
        // These defaults are used when viewModel is null, and the views are still written. The
        // card colour becomes 0, the visibility 0, and both texts null.
        int viewModelFinishedVisibility = 0;
        String viewModelCoverUrl = null;
        java.lang.String viewModelPlayedTimesText = null;
        java.lang.String viewModelPath = null;
        java.lang.String viewModelTitle = null;
        java.lang.String viewModelSystem = null;
        int viewModelColor = 0;

        // Example: after construction the flags are 0x2, and setViewModel makes them 0x3. The
        // snapshot 0x3 masked with 0x3 is nonzero, so the getters are read and the views updated.
        if ((dirtyFlags & 0x3L) != 0) {


            if (viewModel != null) {
                // read viewModel.finishedVisibility
                viewModelFinishedVisibility = viewModel.getFinishedVisibility();
                // read viewModel.coverUrl
                viewModelCoverUrl = viewModel.getCoverUrl();
                // read viewModel.playedTimesText
                viewModelPlayedTimesText = viewModel.getPlayedTimesText();
                // read viewModel.path
                viewModelPath = viewModel.getPath();
                // read viewModel.title
                viewModelTitle = viewModel.getTitle();
                // read viewModel.system
                viewModelSystem = viewModel.getSystem();
                // read viewModel.color
                viewModelColor = viewModel.getColor();
            }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            this.cardView.setCardBackgroundColor(viewModelColor);
            this.contentLayout.setVisibility(viewModelFinishedVisibility);
            // title shows the played-times text and subtitle shows the model's title. The title,
            // system and path also go to loadBoxart along with the cover URL.
            TextViewBindingAdapter.setText(this.title, viewModelPlayedTimesText);
            GameAdapter.loadBoxart(this.cover, viewModelCoverUrl, viewModelTitle, viewModelSystem, viewModelPath);
            TextViewBindingAdapter.setText(this.subtitle, viewModelTitle);
		}
	}

	public static GridGameLayoutBinding bind(View view, DataBindingComponent component) {
		if (!"layout/grid_game_layout_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new GridGameLayoutBinding(component, view);
	}
}
