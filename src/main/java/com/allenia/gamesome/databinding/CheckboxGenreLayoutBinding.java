/*
 * Keeps direct references to the views of a row with a checkbox and a description text, held in a
 * relative-layout root. bind() checks the root's tag before building. The constructor then reads
 * each view from an object array by a fixed slot. A dirty-flag word, guarded by this object's
 * lock, records pending work that b() clears without setting any view values.
 */
package com.allenia.gamesome.databinding;

import android.support.v7.widget.AppCompatCheckBox;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenia.gamesome.R;

public class CheckboxGenreLayoutBinding extends android.databinding.l {

    private static final android.databinding.l.b sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Each value is a slot in the array the constructor reads, and slot 0 is kept for the
        // root. That is why the count passed there is 3 for these two ids.
        sViewsWithIds.put(R.id.item_checkbox, 1);
        sViewsWithIds.put(R.id.item_description, 2);
    }

    /**
     * Starts at -1L, which has all 64 bits set, so c() is true even before the constructor calls
     * markAllDirty().
     */
    private long mDirtyFlags = -1L;

    private final RelativeLayout rootLayout;

    public final AppCompatCheckBox itemCheckbox;
    public final TextView itemDescription;

    public CheckboxGenreLayoutBinding(android.databinding.d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = a(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.itemCheckbox = (AppCompatCheckBox) bindings[1];
        this.itemDescription = (TextView) bindings[2];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root's plain tag, which is the one bind() compares. A second bind() on this
        // view then fails unless something sets the tag again.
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    public static CheckboxGenreLayoutBinding bind(View view, android.databinding.d bindingComponent) {
        // A null tag also fails equals(), so the message then ends in "view:null".
        if (!"layout/checkbox_genre_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CheckboxGenreLayoutBinding(bindingComponent, view);
    }
}
