/*
 * Exposes a list screen whose recycler view shares a relative-layout root with a progress block: a
 * circular progress bar and a text inside a linear layout. bind() checks the tag. The constructor
 * then maps five array slots to the root and four views and clears the root's tag. The progress
 * views are only exposed as fields; nothing here changes their visibility. The dirty long cycles
 * through markAllDirty(), c() and b() under one lock.
 */
package com.allenia.gamesome.databinding;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.allenia.gamesome.R;

public class RomsFragmentLayoutBinding extends android.databinding.l {

    private static final android.databinding.l.b sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The progress container is slot 1. Its bar and text are slots 2 and 3, and the list is
        // slot 4, which is why the constructor passes 5.
        sViewsWithIds.put(R.id.progressBarLayout, 1);
        sViewsWithIds.put(R.id.progressBar, 2);
        sViewsWithIds.put(R.id.progressText, 3);
        sViewsWithIds.put(R.id.recycler_view, 4);
    }

    /**
     * Starts with all bits set, so c() is true at once.
     */
    private long mDirtyFlags = -1L;

    private final RelativeLayout rootLayout;

    public final CircleProgressBar progressBar;
    public final LinearLayout progressBarLayout;
    public final TextView progressText;
    public final RecyclerView recyclerView;

    public RomsFragmentLayoutBinding(android.databinding.d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = a(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.rootLayout = (RelativeLayout) bindings[0];
        // Nulls the tag bind() matched. A second bind() on this root throws unless the tag is set
        // again.
        this.rootLayout.setTag(null);
        this.progressBar = (CircleProgressBar) bindings[2];
        this.progressBarLayout = (LinearLayout) bindings[1];
        this.progressText = (TextView) bindings[3];
        this.recyclerView = (RecyclerView) bindings[4];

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
            // Reading and zeroing share one lock with markAllDirty(), so a flag set at the same
            // moment is either cleared here or kept for later.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    public static RomsFragmentLayoutBinding bind(View view, android.databinding.d bindingComponent) {
        // The exception shows the tag that was found, for example "view:null".
        if (!"layout/roms_fragment_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RomsFragmentLayoutBinding(bindingComponent, view);
    }
}
