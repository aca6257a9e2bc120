/*
 * Holds the title and detail TextViews of a search result row plus its root FrameLayout, taken
 * once in the constructor from slots 1, 2 and 0 of the array returned by a(...). Nothing is bound:
 * a(...) with three ints always returns false and b() only clears mDirtyFlags. bind creates an
 * instance only for a root carrying this layout's tag.
 */
package com.allenia.gamesome.databinding;

import android.databinding.d;
import android.databinding.l;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allenia.gamesome.R;

public class SearchResultBinding extends l {
    private static final b sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags;
    public final TextView detail;
    public final TextView title;
    public final FrameLayout mboundView0;

    static {
        // The title is in slot 1 and the detail in slot 2, matching the indices the constructor
        // casts.
        sViewsWithIds.put(R.id.list_item_title, 1);
        sViewsWithIds.put(R.id.list_item_detail, 2);
    }

    public SearchResultBinding(d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        Object[] bindings = a(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        detail = (TextView) bindings[2];
        title = (TextView) bindings[1];
        mboundView0 = (FrameLayout) bindings[0];
        // After this the root's tag no longer matches the string in bind, so binding the same root
        // again throws unless it is retagged.
        mboundView0.setTag(null);
        a(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // The int 1 is widened to long, so this is the same value the other bindings assign as
            // 1L.
            mDirtyFlags = 1;
        }
        e();
    }

    @Override // android.databinding.l
    public boolean c() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override // android.databinding.l
    protected boolean a(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public static SearchResultBinding bind(View view, d bindingComponent) {
        // Any other tag, null included, makes bind throw a RuntimeException naming it.
        if ("layout/list_searchresult_layout_0".equals(view.getTag())) {
            return new SearchResultBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override // android.databinding.l
    protected void b() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Only the reset matters; the copied value is never read.
            mDirtyFlags = 0;
        }
    }
}
