/*
 * Locates the parts of a FrameLayout-rooted game screen. These are a background cover image, a top
 * bar, a PercentRelativeLayout, a panel layout with left and right panels, a game list layout with
 * its RecyclerView, and an index layout with a second RecyclerView. bind accepts the root only
 * when its tag is "layout/game_layout_new_0", and the constructor casts the eleven mapped slots
 * into public fields. With no data variables, the dirty flag only records whether a rebind has
 * been requested.
 */
package com.allenia.gamesome.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.allenia.gamesome.R;

public class GameLayoutBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Ten ids fill slots 1 to 10; the eleven-slot array adds slot 0 for the root FrameLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.background_cover, 1);
        sViewsWithIds.put(R.id.game_details_topbar, 2);
        sViewsWithIds.put(R.id.game_details_layout, 3);
        sViewsWithIds.put(R.id.game_details_panel_layout, 4);
        sViewsWithIds.put(R.id.game_details_left_panel, 5);
        sViewsWithIds.put(R.id.game_details_right_panel, 6);
        sViewsWithIds.put(R.id.game_list_layout, 7);
        sViewsWithIds.put(R.id.games_recycler_view, 8);
        sViewsWithIds.put(R.id.game_indexes_layout, 9);
        sViewsWithIds.put(R.id.index_recycler_view, 10);
    }

    // views
    public final ImageView backgroundCover;
    public final PercentRelativeLayout gameDetailsLayout;
    public final LinearLayout gameDetailsLeftPanel;
    public final LinearLayout gameDetailsPanelLayout;
    public final LinearLayout gameDetailsRightPanel;
    public final RelativeLayout gameDetailsTopbar;
    public final LinearLayout gameIndexesLayout;
    public final LinearLayout gameListLayout;
    public final RecyclerView gamesRecyclerView;
    public final RecyclerView indexRecyclerView;
    private long mDirtyFlags = -1;
    private final FrameLayout rootLayout;

    public GameLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Each cast relies on the slot numbers in the table, not on field order. For example,
        // gameDetailsLayout comes from slot 3 because game_details_layout was put at 3.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.backgroundCover = (ImageView) bindings[1];
        this.gameDetailsLayout = (PercentRelativeLayout) bindings[3];
        this.gameDetailsLeftPanel = (LinearLayout) bindings[5];
        this.gameDetailsPanelLayout = (LinearLayout) bindings[4];
        this.gameDetailsRightPanel = (LinearLayout) bindings[6];
        this.gameDetailsTopbar = (RelativeLayout) bindings[2];
        this.gameIndexesLayout = (LinearLayout) bindings[9];
        this.gameListLayout = (LinearLayout) bindings[7];
        this.gamesRecyclerView = (RecyclerView) bindings[8];
        this.indexRecyclerView = (RecyclerView) bindings[10];
        this.rootLayout = (FrameLayout) bindings[0];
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
            // Any nonzero flag counts as pending. After the constructor the flag is 0x1 until the
            // scheduled pass clears it.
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

    /**
     * The tag is compared with equals, so a null or different tag throws a RuntimeException naming
     * the tag found.
     */
    public static GameLayoutBinding bind(View view, DataBindingComponent component) {
        if (!"layout/game_layout_new_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new GameLayoutBinding(component, view);
    }
}
