/*
 * Holds a tab strip and a view pager inside a relative-layout root, as final fields. bind()
 * refuses any view whose tag is not this layout's string. The constructor then takes the pager,
 * the tabs and the root from a three-slot array and clears the root's tag. Dirty tracking uses one
 * lock-guarded long: markAllDirty() writes 0x1L, b() resets it, and c() tests it.
 */
package com.allenia.gamesome.databinding;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.allenia.gamesome.R;

public class ScraperselectorFragmentLayoutBinding extends android.databinding.l {

    private static final android.databinding.l.b sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The tabs use slot 1 and the pager slot 2. The constructor reads them by these numbers,
        // not in declaration order.
        sViewsWithIds.put(R.id.sliding_tabs, 1);
        sViewsWithIds.put(R.id.dialog_viewpager, 2);
    }

    /**
     * -1L, with all bits set, is nonzero, so c() is true until b().
     */
    private long mDirtyFlags = -1L;

    private final RelativeLayout rootLayout;

    public final ViewPager dialogViewpager;
    public final TabLayout slidingTabs;

    public ScraperselectorFragmentLayoutBinding(android.databinding.d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = a(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.dialogViewpager = (ViewPager) bindings[2];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clearing this tag means a repeat bind() on the same root fails its check unless the tag
        // is set again.
        this.rootLayout.setTag(null);
        this.slidingTabs = (TabLayout) bindings[1];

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
    public static ScraperselectorFragmentLayoutBinding bind(View view, android.databinding.d bindingComponent) {
        // Both a null tag and a wrong tag throw a RuntimeException.
        if (!"layout/scraperselector_fragment_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ScraperselectorFragmentLayoutBinding(bindingComponent, view);
    }
}
