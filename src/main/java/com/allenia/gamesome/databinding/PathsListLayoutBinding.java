/*
 * Binding for a screen whose root linear layout holds a coordinator layout with an app bar, a
 * toolbar and a recycler view. It exposes those views as public fields for callers to configure
 * and has no bound variables. Views are located by id through sViewsWithIds into a five-slot
 * array, and only the root is located by its tag. Binding passes only reset the dirty flag.
 */
package com.allenia.gamesome.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.allenia.gamesome.R;

public class PathsListLayoutBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final AppBarLayout appBarLayout;
    public final CoordinatorLayout coordinatorLayout;
    private long mDirtyFlags = -1;
    private final LinearLayout rootLayout;
    public final RecyclerView recyclerView;
    public final Toolbar toolbar;

    static {
        // The ids fill slots 1 to 4. The array size of 5 passed to mapBindings must stay one
        // larger than the highest slot, because slot 0 holds the root.
        sViewsWithIds.put(R.id.coordinator, 1);
        sViewsWithIds.put(R.id.app_bar_layout, 2);
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.recycler_view, 4);
    }

    public PathsListLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // A slot number that does not fit the 5-entry array would break the casts below.
        Object[] bindings = mapBindings(bindingComponent, root, 5, includes, sViewsWithIds);
        this.appBarLayout = (AppBarLayout) bindings[2];
        this.coordinatorLayout = (CoordinatorLayout) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        // Only the root is tagged for binding. The other four views are found through their ids,
        // so their tags are left alone.
        this.rootLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[4];
        this.toolbar = (Toolbar) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Any non-zero value makes hasPendingBindings true until executeBindings clears it.
            this.mDirtyFlags = 1;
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

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered (0 in the constructor), so field changes never trigger a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    public static PathsListLayoutBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view whose tag names another layout is rejected with a RuntimeException.
        if ("layout/paths_list_layout_0".equals(view.getTag())) {
            return new PathsListLayoutBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
