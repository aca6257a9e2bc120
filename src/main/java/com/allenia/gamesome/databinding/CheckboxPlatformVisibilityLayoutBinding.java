/*
 * Wraps a row made of a checkbox and a description text in a relative-layout root, exposing both
 * children as final public fields. bind() accepts only a view whose tag matches this layout's
 * string, and the constructor takes the views out of an object array by the slots set in the
 * static map. mDirtyFlags is set by markAllDirty() and zeroed by b() under the same lock, and c()
 * reports whether it is nonzero.
 */
package com.allenia.gamesome.databinding;

import android.support.v7.widget.AppCompatCheckBox;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenia.gamesome.R;

public class CheckboxPlatformVisibilityLayoutBinding extends android.databinding.l {

    private static final android.databinding.l.b sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slot 1 becomes itemCheckbox and slot 2 becomes itemDescription. Changing a number here
        // without changing the matching cast in the constructor would give a wrong view or a
        // ClassCastException.
        sViewsWithIds.put(R.id.item_checkbox, 1);
        sViewsWithIds.put(R.id.item_description, 2);
    }

    private long mDirtyFlags = -1L;

    private final RelativeLayout rootLayout;

    public final AppCompatCheckBox itemCheckbox;
    public final TextView itemDescription;

    public CheckboxPlatformVisibilityLayoutBinding(android.databinding.d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = a(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.itemCheckbox = (AppCompatCheckBox) bindings[1];
        this.itemDescription = (TextView) bindings[2];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);

        a(root);
        markAllDirty();
    }

    public void markAllDirty() {
        synchronized (this) {
            // Any nonzero value makes c() true. 0x1L is the only bit this class ever sets.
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
    public static CheckboxPlatformVisibilityLayoutBinding bind(View view, android.databinding.d bindingComponent) {
        // Any other tag, null included, throws before any field is read.
        if (!"layout/checkbox_platform_visibility_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CheckboxPlatformVisibilityLayoutBinding(bindingComponent, view);
    }
}
