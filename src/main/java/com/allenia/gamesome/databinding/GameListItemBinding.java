/*
 * Binds one game row. setGame stores a GameViewModel, passes it to a(0, ...) and sets bit 0 of
 * mDirtyFlags. b() then copies the model's subtitle, title, color, text visibility and cover data
 * into the row's views. A change reported through a(...) with local id 0 and field id 0 also sets
 * bit 0, via onChangeGame. invalidateAll sets bit 1, which makes the same refresh happen even when
 * no game is set. Because the constructor calls invalidateAll, the first pass of b() always writes
 * to every bound view.
 */
package com.allenia.gamesome.databinding;

import android.databinding.d;
import android.databinding.l;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.mvvm.viewmodel.GameViewModel;
import com.allenia.gamesome.v2.mobile.adapter.GameAdapter;

public class GameListItemBinding extends l {
    private static final b sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private GameViewModel game;
    private long mDirtyFlags;
    public final CardView cardView;
    public final LinearLayout mboundView3;
    public final FrameLayout mboundView1;
    public final TextView mboundView5;
    public final ImageView mboundView2;
    public final TextView mboundView4;
    public final FrameLayout mboundView0;

    static {
        // Only the CardView is listed by id, in slot 6. The views in slots 0 to 5 are not listed
        // here, and the constructor clears their tags.
        sViewsWithIds.put(R.id.card_view, 6);
    }

    public GameListItemBinding(d bindingComponent, View root) {
        super(bindingComponent, root, 1);
        this.mDirtyFlags = -1L;
        Object[] bindings = a(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.cardView = (CardView) bindings[6];
        this.mboundView3 = (LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView1 = (FrameLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView5 = (TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView2 = (ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        a(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigning 2 instead of OR-ing it drops any pending bit 0. That loses nothing,
            // because b() refreshes all views when either bit is set.
            this.mDirtyFlags = 2L;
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

    public void setGame(GameViewModel game) {
        a(0, game);
        this.game = game;
        synchronized (this) {
            // OR-ing bit 0 keeps a pending bit 1 from invalidateAll, so a full pass that has not
            // run yet is not lost.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        super.e();
    }

    @Override // android.databinding.l
    protected boolean a(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // The cast assumes whatever is reported under local id 0 is a GameViewModel. Any
                // other type throws ClassCastException.
                return onChangeGame((GameViewModel) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeGame(GameViewModel game, int fieldId) {
        switch (fieldId) {
            // Only field id 0 marks the row dirty. Any other field id returns false and leaves the
            // flags as they were.
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            default:
                return false;
        }
    }

    public static GameListItemBinding bind(View view, d bindingComponent) {
        if ("layout/list_game_layout_0".equals(view.getTag())) {
            return new GameListItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override // android.databinding.l
    protected void b() {
        long dirtyFlags;
        int backgroundColor = 0;
        String iconUri = null;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        GameViewModel game = this.game;
        String subtitle;
        String path;
        String title;
        String systemName;
        int textVisibility;
        // bit 0: game changed, bit 1: full rebind requested
        if ((3 & dirtyFlags) != 0 && game != null) {
            subtitle = game.getPlayedTimesText();
            path = game.getPath();
            title = game.getTitle();
            systemName = game.getSystem();
            textVisibility = game.getTextVisibility();
            // backgroundColor and iconUri keep their declared defaults (0 and null) when this
            // branch is skipped, so the else branch does not set them.
            backgroundColor = game.getColor();
            iconUri = game.getCoverUrl();
        } else {
            // With no game, the text block is made VISIBLE and every string is null, so a reused
            // row loses the previous game's text. For example, right after construction the flags
            // are 2, 2 & 3 = 2 and game is null, so title and subtitle become null and loadBoxart
            // receives only nulls.
            textVisibility = View.VISIBLE;
            systemName = null;
            title = null;
            path = null;
            subtitle = null;
        }
        // The views are written whenever either bit is set, whether or not a game is present,
        // which is why the locals above always hold a value.
        if ((3 & dirtyFlags) != 0) {
            this.mboundView3.setVisibility(textVisibility);
            android.databinding.a.c.a(this.mboundView1, android.databinding.a.a_2.a(backgroundColor));
            android.databinding.a.b.a(this.mboundView5, subtitle);
            // Title, system name and path are passed along with the cover URL, and all are null
            // when no game is set.
            GameAdapter.loadBoxart(this.mboundView2, iconUri, title, systemName, path);
            android.databinding.a.b.a(this.mboundView4, title);
        }
    }
}
