/*
 * Holds the views of a main screen variant: a root LinearLayout with a DrawerLayout, a
 * CoordinatorLayout, an app bar, a toolbar, a content frame and a NavigationView, with no ad view.
 * The constructor reads them once from the array returned by a(...) at the slots set in the static
 * block. Nothing is bound: a(...) with three ints always returns false and b() only resets
 * mDirtyFlags, so the screen code works with the public fields directly.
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

import com.allenia.gamesome.R;

public class MainProBinding extends l {
    private static final b sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags;
    public final AppBarLayout appBarLayout;
    public final CoordinatorLayout coordinator;
    public final DrawerLayout drawerLayout;
    public final FrameLayout mainContentFrame;
    private final LinearLayout mboundView0;
    public final NavigationView navigationView;
    public final Toolbar toolbar;

    static {
        sViewsWithIds.put(R.id.drawer_layout, 1);
        sViewsWithIds.put(R.id.coordinator, 2);
        sViewsWithIds.put(R.id.app_bar_layout, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.main_content_frame, 5);
        // With no ad view in this layout, the NavigationView takes slot 6, so the constructor
        // reads it from bindings[6] and asks a(...) for 7 slots.
        sViewsWithIds.put(R.id.navigation_view, 6);
    }

    public MainProBinding(d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Starts with every bit set. invalidateAll then makes it 1, so c() is true until b() runs.
        this.mDirtyFlags = -1L;
        Object[] bindings = a(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.appBarLayout = (AppBarLayout) bindings[3];
        this.coordinator = (CoordinatorLayout) bindings[2];
        this.drawerLayout = (DrawerLayout) bindings[1];
        this.mainContentFrame = (FrameLayout) bindings[5];
        this.mboundView0 = (LinearLayout) bindings[0];
        // The root's tag is cleared after bind has matched it, so the same root cannot pass bind a
        // second time unless it is tagged again.
        this.mboundView0.setTag(null);
        this.navigationView = (NavigationView) bindings[6];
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

    public static MainProBinding bind(View view, d bindingComponent) {
        // A root carrying a different tag, or none, makes bind throw.
        if ("layout/main_layout_pro_0".equals(view.getTag())) {
            return new MainProBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override // android.databinding.l
    protected void b() {
        long dirtyFlags;
        synchronized (this) {
            // The read value is not used further.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }
}
