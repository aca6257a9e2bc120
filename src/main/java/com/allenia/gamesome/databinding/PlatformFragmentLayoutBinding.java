/*
 * Holds one recycler view inside a linear-layout root for a list screen. bind() compares the
 * root's tag with this layout's string and throws on a mismatch. Otherwise the constructor reads
 * slots 0 and 1 of the returned array. mDirtyFlags follows the same lock-guarded set, read and
 * clear cycle as the other bindings, and no values are pushed into the views.
 */
package com.allenia.gamesome.databinding;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.allenia.gamesome.R;

public class PlatformFragmentLayoutBinding extends android.databinding.l {

    private static final android.databinding.l.b sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only one id is mapped, so the constructor's count is 2: the root plus this view.
        sViewsWithIds.put(R.id.recycler_view, 1);
    }

    /**
     * Kept nonzero from the start, so c() never reports clean before b() has run once.
     */
    private long mDirtyFlags = -1L;

    private final LinearLayout rootLayout;

    public final RecyclerView recyclerView;

    public PlatformFragmentLayoutBinding(android.databinding.d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = a(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // After this, the root's plain tag is null, so bind() on this view again would throw.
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
    public static PlatformFragmentLayoutBinding bind(View view, android.databinding.d bindingComponent) {
        // A tag of null or of another layout ends here with a RuntimeException.
        if (!"layout/platform_fragment_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PlatformFragmentLayoutBinding(bindingComponent, view);
    }
}
