/*
 * Exposes a selectable row with a radio button, a title and a description as final fields in a
 * relative-layout root. bind() allows construction only for a view whose tag equals this layout's
 * string. The constructor then maps four array slots to the fields and clears the root's tag. No
 * data values are bound: b() only zeroes the dirty word that markAllDirty() sets and c() reads.
 */
package com.allenia.gamesome.databinding;

import android.support.v7.widget.AppCompatRadioButton;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenia.gamesome.R;

public class RadioWithDetailsItemLayoutBinding extends android.databinding.l {

    private static final android.databinding.l.b sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Three ids take slots 1 to 3, so the constructor asks for 4 slots, slot 0 being the root.
        sViewsWithIds.put(R.id.item_radio, 1);
        sViewsWithIds.put(R.id.item_title, 2);
        sViewsWithIds.put(R.id.item_description, 3);
    }

    /**
     * Begins as -1L, which is nonzero, so c() is true until b() runs.
     */
    private long mDirtyFlags = -1L;

    private final RelativeLayout rootLayout;

    public final TextView itemDescription;
    public final AppCompatRadioButton itemRadio;
    public final TextView itemTitle;

    public RadioWithDetailsItemLayoutBinding(android.databinding.d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = a(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.itemDescription = (TextView) bindings[3];
        this.itemRadio = (AppCompatRadioButton) bindings[1];
        this.itemTitle = (TextView) bindings[2];
        this.rootLayout = (RelativeLayout) bindings[0];
        // The root loses the tag bind() matched. bind() on this view again would then throw unless
        // the tag is put back.
        this.rootLayout.setTag(null);

        a(root);
        markAllDirty();
    }

    public void markAllDirty() {
        synchronized (this) {
            // Written under the same lock as b() and c(). Any nonzero value means pending, and
            // this is the one bit set here.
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
    public static RadioWithDetailsItemLayoutBinding bind(View view, android.databinding.d bindingComponent) {
        // Any tag other than this exact string throws, null included.
        if (!"layout/radio_with_details_item_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RadioWithDetailsItemLayoutBinding(bindingComponent, view);
    }
}
