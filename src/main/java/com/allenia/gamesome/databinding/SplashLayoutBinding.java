/*
 * Holds a single text view in a relative-layout root. bind() checks the root's tag first. The
 * constructor then reads the root from slot 0 and the text from slot 1 and clears the tag. State
 * is one dirty long under the instance lock: markAllDirty() sets it to 0x1L, b() zeroes it, and
 * c() reports it.
 */
package com.allenia.gamesome.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenia.gamesome.R;

public class SplashLayoutBinding extends android.databinding.l {

    private static final android.databinding.l.b sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The text is slot 1, so with the root the constructor passes 2.
        sViewsWithIds.put(R.id.splash_text, 1);
    }

    /**
     * Starts nonzero, so c() is true before the first b().
     */
    private long mDirtyFlags = -1L;

    private final RelativeLayout rootLayout;

    public final TextView splashText;

    public SplashLayoutBinding(android.databinding.d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = a(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootLayout = (RelativeLayout) bindings[0];
        // The tag bind() compared is cleared here, so that check fails on a second bind() of this
        // root unless the tag is set again.
        this.rootLayout.setTag(null);
        this.splashText = (TextView) bindings[1];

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
    public static SplashLayoutBinding bind(View view, android.databinding.d bindingComponent) {
        // A null tag throws too, and the message ends in "null".
        if (!"layout/splash_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SplashLayoutBinding(bindingComponent, view);
    }
}
