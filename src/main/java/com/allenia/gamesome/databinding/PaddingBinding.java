/*
 * Holds a single FrameLayout that is both the row's root and its only view. a(...) routes reports
 * under local id 0 to onChangeGame, treating the object as a GameViewModel, and sets bit 0 for
 * field id 0. invalidateAll sets bit 1. b() clears both bits and writes nothing to the view.
 */
package com.allenia.gamesome.databinding;

import android.databinding.d;
import android.databinding.l;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.allenia.gamesome.v2.core.mvvm.viewmodel.GameViewModel;

public class PaddingBinding extends l {
    private static final b sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private long mDirtyFlags;
    public final FrameLayout mboundView0;

    public PaddingBinding(d bindingComponent, View root) {
        super(bindingComponent, root, 1);
        this.mDirtyFlags = -1L;
        // Only one slot is requested, so index 0, the root, is the sole entry.
        this.mboundView0 = (FrameLayout) a(bindingComponent, root, 1, sIncludes, sViewsWithIds)[0];
        this.mboundView0.setTag(null);
        a(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 2 marks bit 1, while onChangeGame sets bit 0. b() clears both the same way.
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

    @Override // android.databinding.l
    protected boolean a(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Any object reported under local id 0 must be a GameViewModel, or the cast throws
                // ClassCastException.
                return onChangeGame((GameViewModel) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeGame(GameViewModel game, int fieldId) {
        switch (fieldId) {
            // Field id 0 is the only one that marks the binding dirty. Other ids return false.
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            default:
                return false;
        }
    }

    public static PaddingBinding bind(View view, d bindingComponent) {
        // Roots tagged otherwise, or untagged, make bind throw.
        if ("layout/list_padding_layout_0".equals(view.getTag())) {
            return new PaddingBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override // android.databinding.l
    protected void b() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }
}
