/*
 * Maps a list screen with a toolbar, a list view, an empty-state text and a bottom bar of back,
 * skip and next buttons to final fields under a linear-layout root. bind() first checks the root's
 * tag. The constructor then casts eight array slots and clears that tag. The dirty long is written
 * by markAllDirty() and cleared by b(), and c() tests it. All three synchronize on this object.
 */
package com.allenia.gamesome.databinding;

import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenia.gamesome.R;

public class PreferenceListFragmentBinding extends android.databinding.l {

    private static final android.databinding.l.b sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.toolbar, 1);
        // The list and the empty view use the platform's android.R ids, not the app's own R. Slots
        // 2 and 3 are assigned to them here.
        sViewsWithIds.put(android.R.id.list, 2);
        sViewsWithIds.put(android.R.id.empty, 3);
        // The bar in slot 4 holds the three buttons in slots 5 to 7. With slot 0 for the root, the
        // constructor passes 8.
        sViewsWithIds.put(R.id.button_bar, 4);
        sViewsWithIds.put(R.id.back_button, 5);
        sViewsWithIds.put(R.id.skip_button, 6);
        sViewsWithIds.put(R.id.next_button, 7);
    }

    /**
     * All bits set at start, so c() is already true when the constructor begins.
     */
    private long mDirtyFlags = -1L;

    private final LinearLayout rootLayout;

    public final Button backButton;
    public final RelativeLayout buttonBar;
    public final TextView emptyView;
    public final ListView listView;
    public final Button nextButton;
    public final Button skipButton;
    public final Toolbar toolbar;

    public PreferenceListFragmentBinding(android.databinding.d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = a(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.backButton = (Button) bindings[5];
        this.buttonBar = (RelativeLayout) bindings[4];
        this.emptyView = (TextView) bindings[3];
        this.listView = (ListView) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        // Removes the tag bind() looked for. A repeat bind() on the same root throws unless the
        // tag is written again.
        this.rootLayout.setTag(null);
        this.nextButton = (Button) bindings[7];
        this.skipButton = (Button) bindings[6];
        this.toolbar = (Toolbar) bindings[1];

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
    public static PreferenceListFragmentBinding bind(View view, android.databinding.d bindingComponent) {
        // Both a null tag and a mismatched tag throw, with the tag found in the message.
        if (!"layout/preference_list_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PreferenceListFragmentBinding(bindingComponent, view);
    }
}
