/*
 * Exposes a dialog-style screen through final fields: a toolbar, a recycler view, and a button row
 * with cancel and choose buttons, all under a relative-layout root. Construction goes through
 * bind(), which checks the tag first. The constructor casts six array slots to their view types
 * and clears the root's tag. The only state is the dirty word: markAllDirty() sets it, b() clears
 * it, and c() reads it, all under the instance lock.
 */
package com.allenia.gamesome.databinding;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.allenia.gamesome.R;

public class PickerFragmentLayoutBinding extends android.databinding.l {

    private static final android.databinding.l.b sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Five ids take slots 1 to 5; slot 0 is the root, so the constructor asks for 6.
        sViewsWithIds.put(R.id.dialog_toolbar, 1);
        sViewsWithIds.put(R.id.dialog_recycler_view, 2);
        // buttonLayout (slot 3) is the container of the two buttons in slots 4 and 5.
        sViewsWithIds.put(R.id.button_layout, 3);
        sViewsWithIds.put(R.id.dialog_button_cancel, 4);
        sViewsWithIds.put(R.id.dialog_button_choose, 5);
    }

    /**
     * -1L, with every bit set, is nonzero, so c() is true until the first b().
     */
    private long mDirtyFlags = -1L;

    private final RelativeLayout rootLayout;

    public final LinearLayout buttonLayout;
    public final Button dialogButtonCancel;
    public final Button dialogButtonChoose;
    public final RecyclerView dialogRecyclerView;
    public final Toolbar dialogToolbar;

    public PickerFragmentLayoutBinding(android.databinding.d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = a(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.buttonLayout = (LinearLayout) bindings[3];
        this.dialogButtonCancel = (Button) bindings[4];
        this.dialogButtonChoose = (Button) bindings[5];
        this.dialogRecyclerView = (RecyclerView) bindings[2];
        this.dialogToolbar = (Toolbar) bindings[1];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the very tag bind() tested, so the same view cannot pass bind() a second time
        // unless its tag is set again.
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
    public static PickerFragmentLayoutBinding bind(View view, android.databinding.d bindingComponent) {
        // With the tag missing or different, construction never starts and the RuntimeException
        // carries the tag found.
        if (!"layout/picker_fragment_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PickerFragmentLayoutBinding(bindingComponent, view);
    }
}
