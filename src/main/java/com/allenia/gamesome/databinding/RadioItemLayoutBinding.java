/*
 * Gives a single-choice row as two final fields, a radio button and a description text, in a
 * relative-layout root. bind() validates the root's tag, and the constructor pulls both views and
 * the root out of a three-slot array, then clears the tag. A lock-guarded dirty long is set to
 * 0x1L by markAllDirty(), zeroed by b() and tested by c().
 */
package com.allenia.gamesome.databinding;

import android.support.v7.widget.AppCompatRadioButton;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenia.gamesome.R;

public class RadioItemLayoutBinding extends android.databinding.l {

    private static final android.databinding.l.b sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The radio button takes slot 1 and the description slot 2. The casts in the constructor
        // use these same numbers.
        sViewsWithIds.put(R.id.item_radio, 1);
        sViewsWithIds.put(R.id.item_description, 2);
    }

    /**
     * The -1L start makes c() true before anything else runs.
     */
    private long mDirtyFlags = -1L;

    private final RelativeLayout rootLayout;

    public final TextView itemDescription;
    public final AppCompatRadioButton itemRadio;

    public RadioItemLayoutBinding(android.databinding.d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = a(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.itemDescription = (TextView) bindings[2];
        this.itemRadio = (AppCompatRadioButton) bindings[1];
        this.rootLayout = (RelativeLayout) bindings[0];
        // The root's tag is nulled here, so a later bind() call on it fails the tag check unless
        // the tag is set again.
        this.rootLayout.setTag(null);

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
        // One lock covers both reading and zeroing, so a markAllDirty() from another thread is
        // never half-applied.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    public static RadioItemLayoutBinding bind(View view, android.databinding.d bindingComponent) {
        // A missing tag compares as not equal and throws, naming "null".
        if (!"layout/radio_item_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RadioItemLayoutBinding(bindingComponent, view);
    }
}
