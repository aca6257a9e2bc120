/*
 * Builds the view handles for the game info edit screen. These are a toolbar inside an app bar
 * layout, a scroll area, the cover image with its change and reset buttons, and six text inputs
 * for title, release date, developer, publisher, player count and description. bind checks the
 * root's tag; the constructor then has mapBindings fill a fifteen-slot array and casts every slot
 * into a public field. No data is bound: invalidateAll only sets the dirty flag and
 * executeBindings only clears it.
 */
package com.allenia.gamesome.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.allenia.gamesome.R;

public class GameInfoEditLayoutBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Fourteen ids take slots 1 to 14. Slot 0 is reserved for the root, which is why the array
        // size passed to mapBindings is 15.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.coordinator, 1);
        sViewsWithIds.put(R.id.app_bar_layout, 2);
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.main_content_frame, 4);
        sViewsWithIds.put(R.id.game_cover_bg, 5);
        sViewsWithIds.put(R.id.game_details_cover, 6);
        sViewsWithIds.put(R.id.game_cover_change, 7);
        sViewsWithIds.put(R.id.game_cover_reset, 8);
        sViewsWithIds.put(R.id.game_details_title, 9);
        sViewsWithIds.put(R.id.game_details_releasedate, 10);
        sViewsWithIds.put(R.id.game_details_developer, 11);
        sViewsWithIds.put(R.id.game_details_publisher, 12);
        sViewsWithIds.put(R.id.game_details_num_players, 13);
        sViewsWithIds.put(R.id.game_details_description, 14);
    }

    // views
    public final AppBarLayout appBarLayout;
    public final CoordinatorLayout coordinator;
    public final LinearLayout gameCoverBg;
    public final AppCompatButton gameCoverChange;
    public final AppCompatButton gameCoverReset;
    public final TextInputEditText gameDetailsDescription;
    public final TextInputEditText gameDetailsDeveloper;
    public final ImageView gameDetailsCover;
    public final TextInputEditText gameDetailsNumPlayers;
    public final TextInputEditText gameDetailsPublisher;
    public final TextInputEditText gameDetailsReleasedate;
    public final TextInputEditText gameDetailsTitle;
    public final ScrollView mainContentFrame;
    public final Toolbar toolbar;
    /**
     * Starts with all bits set, so the binding reports pending work even before invalidateAll
     * narrows the flag to 0x1 at the end of the constructor.
     */
    private long mDirtyFlags = -1;
    private final LinearLayout rootLayout;

    public GameInfoEditLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Each cast must match the type of the view that carries that id in the inflated tree, or
        // construction fails with a ClassCastException. For example, slot 7 (game_cover_change)
        // must be an AppCompatButton.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.appBarLayout = (AppBarLayout) bindings[2];
        this.coordinator = (CoordinatorLayout) bindings[1];
        this.gameCoverBg = (LinearLayout) bindings[5];
        this.gameCoverChange = (AppCompatButton) bindings[7];
        this.gameCoverReset = (AppCompatButton) bindings[8];
        this.gameDetailsCover = (ImageView) bindings[6];
        this.gameDetailsDescription = (TextInputEditText) bindings[14];
        this.gameDetailsDeveloper = (TextInputEditText) bindings[11];
        this.gameDetailsNumPlayers = (TextInputEditText) bindings[13];
        this.gameDetailsPublisher = (TextInputEditText) bindings[12];
        this.gameDetailsReleasedate = (TextInputEditText) bindings[10];
        this.gameDetailsTitle = (TextInputEditText) bindings[9];
        this.mainContentFrame = (ScrollView) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.toolbar = (Toolbar) bindings[3];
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
        // This runs in the pass scheduled by requestRebind. With no views to update here,
        // consuming the flags is its only effect.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    public static GameInfoEditLayoutBinding bind(View view, DataBindingComponent component) {
        // Rejects any view whose plain tag is not this layout's tag string, so the constructor's
        // casts are only tried on a matching tree. A null tag fails too.
        if (!"layout/game_info_edit_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new GameInfoEditLayoutBinding(component, view);
    }
}
