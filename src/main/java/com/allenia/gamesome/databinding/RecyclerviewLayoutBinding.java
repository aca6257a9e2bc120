/*
 * Wraps a lone recycler view in a linear-layout root. bind() guards construction with a tag check.
 * The constructor reads the root from slot 0 and the list from slot 1, then clears the root tag.
 * The dirty long is the only mutable state: it is set by markAllDirty(), cleared by b() and tested
 * by c(), each under the object's lock.
 */
package com.allenia.gamesome.databinding;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.allenia.gamesome.R;

public class RecyclerviewLayoutBinding extends android.databinding.l {

    private static final android.databinding.l.b sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // One mapped id gives a slot count of 2, which the constructor passes.
        sViewsWithIds.put(R.id.recycler_view, 1);
    }

    /**
     * Nonzero from the start, so pending work is reported before construction finishes.
     */
    private long mDirtyFlags = -1L;

    private final LinearLayout rootLayout;

    public final RecyclerView recyclerView;

    public RecyclerviewLayoutBinding(android.databinding.d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = a(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // With the tag cleared, this root can no longer pass bind()'s check unless its tag is set
        // again.
        this.rootLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[1];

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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    public static RecyclerviewLayoutBinding bind(View view, android.databinding.d bindingComponent) {
        // Throws for a null tag as well as for another layout's tag.
        if (!"layout/recyclerview_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RecyclerviewLayoutBinding(bindingComponent, view);
    }
}
