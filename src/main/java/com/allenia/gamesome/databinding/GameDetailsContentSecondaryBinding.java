/*
 * Resolves the seven game details views of a LinearLayout-rooted tree into
 * GameDetailsContentBinding. It uses the same id-to-slot table and constructor steps as
 * GameDetailsContentPrimaryBinding, so callers holding the base type can treat the two alike.
 * Nothing is bound to data: invalidateAll and executeBindings only set and clear the pending flag.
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

public class GameDetailsContentSecondaryBinding extends GameDetailsContentBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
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

    public GameDetailsContentSecondaryBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private GameDetailsContentSecondaryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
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
        // Clears the root's plain tag after mapBindings has used it. setRootTag then records this
        // binding on the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    /**
     * Sets the single flag bit 0x1 and asks the library to schedule executeBindings. That pass
     * finds no views to update and resets the flag to 0.
     */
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
        // The lock makes reading and clearing the flags one step, so a bit set by invalidateAll on
        // another thread between the two cannot be lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
