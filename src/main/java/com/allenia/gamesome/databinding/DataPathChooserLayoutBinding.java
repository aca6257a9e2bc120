/*
 * Gives a screen layout's coordinator, app bar, toolbar and recycler view as final fields under a
 * linear-layout root. bind() checks that the view's tag is this layout's string, and only then
 * does the constructor fill the fields from an object array of five slots. Dirty state lives in
 * one long: markAllDirty() writes 0x1L, b() swaps it to zero, and c() reports whether it is still
 * nonzero. All three take the object's lock.
 */
package com.allenia.gamesome.databinding;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.allenia.gamesome.R;

public class DataPathChooserLayoutBinding extends android.databinding.l {

    private static final android.databinding.l.b sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // These four ids take slots 1 to 4; slot 0 is the root. The array size of 5 in the
        // constructor must grow if an id is added here.
        sViewsWithIds.put(R.id.coordinator, 1);
        sViewsWithIds.put(R.id.app_bar_layout, 2);
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.recycler_view, 4);
    }

    private long mDirtyFlags = -1L;

    private final LinearLayout rootLayout;

    public final AppBarLayout appBarLayout;
    public final CoordinatorLayout coordinator;
    public final RecyclerView recyclerView;
    public final Toolbar toolbar;

    public DataPathChooserLayoutBinding(android.databinding.d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The cast order below does not have to match slot order, since each field reads its own
        // fixed index.
        final Object[] bindings = a(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.appBarLayout = (AppBarLayout) bindings[2];
        this.coordinator = (CoordinatorLayout) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the plain tag that bind() checked. Calling bind() again on this root then throws
        // unless the tag is restored.
        this.rootLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[4];
        this.toolbar = (Toolbar) bindings[3];

        a(root);
        markAllDirty();
    }

    public void markAllDirty() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        e();
    }

    // Whether bindings are still pending.
    @Override
    public boolean c() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    // No observable fields are bound.
    @Override
    protected boolean a(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    // Nothing to bind; only clears the dirty flags.
    @Override
    protected void b() {
        long dirtyFlags = 0;
        // The read and the reset happen under the lock that markAllDirty() uses. A concurrent
        // markAllDirty() either lands before and is cleared here, or lands after and stays set.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    public static DataPathChooserLayoutBinding bind(View view, android.databinding.d bindingComponent) {
        // Example: a view tagged for some other layout throws, and the message contains that other
        // tag.
        if (!"layout/data_path_chooser_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DataPathChooserLayoutBinding(bindingComponent, view);
    }
}
