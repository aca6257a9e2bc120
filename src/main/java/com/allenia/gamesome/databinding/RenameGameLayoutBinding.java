/*
 * Holds the text field of a rename form inside a linear-layout root. bind() checks the root's tag
 * string before building. The constructor then reads the text field from slot 1 and the root from
 * slot 0 and clears the root's tag. The dirty word is guarded by the instance lock: markAllDirty()
 * sets it, b() clears it, and c() reports it.
 */
package com.allenia.gamesome.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.allenia.gamesome.R;

public class RenameGameLayoutBinding extends android.databinding.l {

    private static final android.databinding.l.b sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The text field is slot 1; together with the root in slot 0 that gives the constructor's
        // count of 2.
        sViewsWithIds.put(R.id.game_name_edittext, 1);
    }

    /**
     * -1L keeps c() true until the first b().
     */
    private long mDirtyFlags = -1L;

    private final LinearLayout rootLayout;

    public final EditText gameNameEdittext;

    public RenameGameLayoutBinding(android.databinding.d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = a(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.gameNameEdittext = (EditText) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        // After this, the root's plain tag is null, so bind() fails on it unless the tag is reset.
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
    public static RenameGameLayoutBinding bind(View view, android.databinding.d bindingComponent) {
        // A mismatched or null tag throws here, before any cast.
        if (!"layout/rename_game_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RenameGameLayoutBinding(bindingComponent, view);
    }
}
