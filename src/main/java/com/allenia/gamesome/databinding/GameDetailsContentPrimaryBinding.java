/*
 * Finds the seven game details views in a LinearLayout-rooted tree and hands them to
 * GameDetailsContentBinding. The static id table tells mapBindings which array slot each view id
 * fills, and the constructor casts those slots into the base fields. No variables are bound, so
 * the dirty flag only records whether a rebind was requested, and executeBindings just clears it.
 */
package com.allenia.gamesome.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenia.gamesome.R;

public class GameDetailsContentPrimaryBinding extends GameDetailsContentBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Each view id maps to a slot in the array that mapBindings returns. Slot 0 is the root,
        // so the eight-slot array holds the root plus these seven views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.game_details_cover, 1);
        sViewsWithIds.put(R.id.game_details_title, 2);
        sViewsWithIds.put(R.id.game_details_releasedate, 3);
        sViewsWithIds.put(R.id.game_details_developer, 4);
        sViewsWithIds.put(R.id.game_details_publisher, 5);
        sViewsWithIds.put(R.id.game_details_num_players, 6);
        sViewsWithIds.put(R.id.game_details_description, 7);
    }

    private long mDirtyFlags = -1;
    private final LinearLayout rootLayout;

    public GameDetailsContentPrimaryBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings runs inside the this(...) argument because the views must exist before the
        // super call that stores them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private GameDetailsContentPrimaryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the base constructor's parameter order, not slot order. For example,
        // the second argument is slot 7, which is game_details_description.
        super(bindingComponent, root, 0
                , (ImageView) bindings[1]
                , (TextView) bindings[7]
                , (TextView) bindings[4]
                , (TextView) bindings[6]
                , (TextView) bindings[5]
                , (TextView) bindings[3]
                , (TextView) bindings[2]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
