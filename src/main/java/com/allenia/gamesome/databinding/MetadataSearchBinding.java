/*
 * Holds a search screen's SearchView and RecyclerView together with their root LinearLayout, taken
 * once in the constructor from slots 1, 2 and 0 of the array returned by a(...). It binds no data:
 * a(...) with three ints returns false, and b() only clears mDirtyFlags, which invalidateAll sets
 * and c() reports.
 */
package com.allenia.gamesome.databinding;

import android.databinding.d;
import android.databinding.l;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.allenia.gamesome.R;

public class MetadataSearchBinding extends l {
    private static final b sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags;
    public final RecyclerView recyclerView;
    public final SearchView searchView;
    private final LinearLayout mboundView0;

    static {
        // The SearchView is listed under the id game_name_edittext. The slot number, not the id's
        // name, decides which field it lands in.
        sViewsWithIds.put(R.id.game_name_edittext, 1);
        sViewsWithIds.put(R.id.dialog_recycler_view, 2);
    }

    public MetadataSearchBinding(d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // 3 slots: the root at 0 plus the two listed views.
        Object[] bindings = a(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.recyclerView = (RecyclerView) bindings[2];
        this.searchView = (SearchView) bindings[1];
        this.mboundView0 = (LinearLayout) bindings[0];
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

    public static MetadataSearchBinding bind(View view, d bindingComponent) {
        // Any tag other than this string, including null, makes bind throw.
        if ("layout/metadata_search_layout_0".equals(view.getTag())) {
            return new MetadataSearchBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override // android.databinding.l
    protected void b() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // The reset is the only effect; the copied flags are not read.
            this.mDirtyFlags = 0L;
        }
    }
}
