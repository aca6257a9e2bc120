/*
 * Holds the icon, title and detail views of a file list row plus its root FrameLayout, all taken
 * once in the constructor from the array returned by a(...). No model is bound: a(...) with three
 * ints always returns false, and b() only clears mDirtyFlags, so the calling code fills the views
 * through the public fields. bind creates an instance only when the root carries this layout's
 * tag.
 */
package com.allenia.gamesome.databinding;

import android.databinding.d;
import android.databinding.l;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenia.gamesome.R;

public class FileItemBinding extends l {
    private static final b sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags;
    public final TextView detail;
    public final ImageView icon;
    public final TextView title;
    private final FrameLayout mboundView0;

    static {
        // Slots 1 to 3 here must match the indices cast in the constructor. Slot 0 is the root and
        // is not listed.
        sViewsWithIds.put(R.id.list_item_icon, 1);
        sViewsWithIds.put(R.id.list_item_title, 2);
        sViewsWithIds.put(R.id.list_item_detail, 3);
    }

    public FileItemBinding(d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Starts as all bits set, but invalidateAll overwrites it with 1 before the constructor
        // returns.
        this.mDirtyFlags = -1L;
        Object[] bindings = a(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.detail = (TextView) bindings[3];
        this.icon = (ImageView) bindings[1];
        this.title = (TextView) bindings[2];
        this.mboundView0 = (FrameLayout) bindings[0];
        // Clearing the tag means a second bind on this root no longer matches the string checked
        // in bind.
        this.mboundView0.setTag(null);
        a(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        e();
    }

    @Override // android.databinding.l
    public boolean c() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override // android.databinding.l
    protected boolean a(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public static FileItemBinding bind(View view, d bindingComponent) {
        // Any other tag, including null, makes bind throw rather than return a binding.
        if ("layout/item_file_layout_0".equals(view.getTag())) {
            return new FileItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override // android.databinding.l
    protected void b() {
        long dirtyFlags;
        synchronized (this) {
            // The copied value is not used afterwards; the reset is the only effect.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }
}
