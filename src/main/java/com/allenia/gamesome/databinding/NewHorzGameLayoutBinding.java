/*
 * Binds a game card layout to a GameViewModel: the card background takes the model's colour, and
 * the cover image is loaded through HorizontalGameAdapter.loadBoxart. setViewModel registers the
 * model as observed slot 0 and sets dirty bit 1. A change notification for field id 0 from that
 * model sets the same bit, and invalidateAll sets bit 2. executeBindings takes and clears the
 * flags under the lock, then reapplies both views when either bit is set.
 */
package com.allenia.gamesome.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allenia.gamesome.v2.core.mvvm.viewmodel.GameViewModel;
import com.allenia.gamesome.v2.mobile.adapter.HorizontalGameAdapter;

public class NewHorzGameLayoutBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Null because every view is found by its binding tag and slot index (0 container, 1 card, 2
     * cover), not by resource id.
     */
    private static final SparseIntArray sViewsWithIds = null;
    public final CardView cardView;
    public final FrameLayout container;
    public final ImageView cover;
    /**
     * Bit 1 means the view model changed and bit 2 means a full invalidation. The initial value -1
     * marks everything pending until the first pass.
     */
    private long mDirtyFlags = -1;
    private GameViewModel viewModel;

    public NewHorzGameLayoutBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observable slot in the base class, and setViewModel uses it through
        // updateRegistration(0, ...).
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 3, includes, sViewsWithIds);
        this.cardView = (CardView) bindings[1];
        this.cardView.setTag(null);
        this.container = (FrameLayout) bindings[0];
        this.container.setTag(null);
        this.cover = (ImageView) bindings[2];
        this.cover.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    public void setViewModel(GameViewModel viewModel) {
        // Registers the model as observable slot 0, so its property changes reach onFieldChange
        // with localFieldId 0.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((GameViewModel) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeViewModel(GameViewModel viewModel, int fieldId) {
        switch (fieldId) {
            // Only field id 0 marks the binding dirty. Returning true tells the base class that a
            // rebind is needed, and any other id returns false and is ignored.
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        String coverUrl = null;
        String boxartPath = null;
        String gamePath = null;
        String systemName = null;
        int viewModelBgColor = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        GameViewModel viewModel = this.viewModel;
        // If flags are dirty but no model is set, the locals keep their defaults: colour 0 and
        // null strings, which are still passed to the views below.
        if (!((dirtyFlags & 3) == 0 || viewModel == null)) {
            boxartPath = viewModel.getCoverUrl();
            gamePath = viewModel.getPath();
            systemName = viewModel.getSystem();
            viewModelBgColor = viewModel.getColor();
            coverUrl = viewModel.getCoverUrl();
        }
        // Mask 3 covers both dirty bits. For example, flags 1 after setViewModel gives 1 & 3 = 1,
        // so both views are updated; flags 0 skips the whole block.
        if ((dirtyFlags & 3) != 0) {
            this.cardView.setCardBackgroundColor(viewModelBgColor);
            HorizontalGameAdapter.loadBoxart(this.cover, coverUrl, gamePath, systemName, boxartPath);
        }
    }

    public static NewHorzGameLayoutBinding bind(View view, DataBindingComponent bindingComponent) {
        // The tag check works the same way as in the other bindings: a view from another layout
        // throws a RuntimeException.
        if ("layout/new_horz_game_layout_0".equals(view.getTag())) {
            return new NewHorzGameLayoutBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
