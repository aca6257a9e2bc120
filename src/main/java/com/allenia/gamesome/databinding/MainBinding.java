/*
 * Holds the views of the main screen: a root LinearLayout containing a DrawerLayout, a
 * CoordinatorLayout with an app bar and toolbar, a content frame, an AdView and a NavigationView.
 * The constructor takes them once from the array returned by a(...), using the slot numbers set in
 * the static block. No data is bound: a(...) with three ints always returns false and b() only
 * clears mDirtyFlags, so the screen code drives these views through the public fields. bind
 * accepts only a root tagged with this layout's string.
 */
package com.allenia.gamesome.databinding;

import android.databinding.d;
import android.databinding.l;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.allenia.gamesome.R;

public class MainBinding extends l {
    private static final b sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags;
    public final AdView adView;
    public final AppBarLayout appBarLayout;
    public final CoordinatorLayout coordinator;
    public final DrawerLayout drawerLayout;
    public final FrameLayout mainContentFrame;
    private final LinearLayout mboundView0;
    public final NavigationView navigationView;
    public final Toolbar toolbar;

    static {
        // Slots 1 to 7 here are the indices the constructor casts. For example, the AdView is
        // listed as 6, so it is read from bindings[6].
        sViewsWithIds.put(R.id.drawer_layout, 1);
        sViewsWithIds.put(R.id.coordinator, 2);
        sViewsWithIds.put(R.id.app_bar_layout, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.main_content_frame, 5);
        sViewsWithIds.put(R.id.adView, 6);
        sViewsWithIds.put(R.id.navigation_view, 7);
    }

    public MainBinding(d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // All bits set at first, then replaced with 1 by invalidateAll at the end of the
        // constructor.
        this.mDirtyFlags = -1L;
        Object[] bindings = a(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.adView = (AdView) bindings[6];
        this.appBarLayout = (AppBarLayout) bindings[3];
        this.coordinator = (CoordinatorLayout) bindings[2];
        this.drawerLayout = (DrawerLayout) bindings[1];
        this.mainContentFrame = (FrameLayout) bindings[5];
        this.mboundView0 = (LinearLayout) bindings[0];
        // Only the root's tag is cleared here. The other views keep theirs.
        this.mboundView0.setTag(null);
        this.navigationView = (NavigationView) bindings[7];
        this.toolbar = (Toolbar) bindings[4];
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

    public static MainBinding bind(View view, d bindingComponent) {
        // Any other tag, null included, makes bind throw.
        if ("layout/main_layout_0".equals(view.getTag())) {
            return new MainBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override // android.databinding.l
    protected void b() {
        long dirtyFlags;
        synchronized (this) {
            // The value read here is not used; clearing it is what turns c() back to false.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }
}
