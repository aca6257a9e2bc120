/*
 * Finds the background image, two text views and the RecyclerView of a FrameLayout-rooted layout
 * and exposes them as public fields. bind checks the root's tag before building the binding. The
 * constructor maps ids to slots, stores the views, tags the root with the binding and requests a
 * first rebind. No data variables exist, so executeBindings only resets the dirty flag.
 */
package com.allenia.gamesome.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenia.gamesome.R;

public class GameDetailsLayoutBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.background_view, 1);
        sViewsWithIds.put(R.id.game_title, 2);
        sViewsWithIds.put(R.id.game_path, 3);
        sViewsWithIds.put(R.id.recycler_view, 4);
    }

    // views
    public final ImageView backgroundView;
    public final TextView gamePath;
    public final TextView gameTitle;
    public final RecyclerView recyclerView;
    private long mDirtyFlags = -1;
    private final FrameLayout rootLayout;

    public GameDetailsLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Returns five slots: slot 0 is the root and slots 1 to 4 follow sViewsWithIds, so
        // background_view lands in slot 1 and recycler_view in slot 4.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.backgroundView = (ImageView) bindings[1];
        this.gamePath = (TextView) bindings[3];
        this.gameTitle = (TextView) bindings[2];
        this.rootLayout = (FrameLayout) bindings[0];
        // After this line the root's plain tag is null, so a later bind call on the same root
        // fails its tag check and throws.
        this.rootLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[4];
        setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * Accepts only a view whose plain tag equals the layout tag string. Any other tag, including
     * null, throws a RuntimeException that quotes the tag found.
     */
    public static GameDetailsLayoutBinding bind(View view, DataBindingComponent component) {
        if (!"layout/game_details_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new com.allenia.gamesome.databinding.GameDetailsLayoutBinding(component, view);
    }
}
