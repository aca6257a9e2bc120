/*
 * Binds one platform row. setPlatform stores a PlatformViewModel, passes it to a(0, ...) and sets
 * bit 0. b() then writes the platform's name, game count text and icon into the row's two
 * TextViews and ImageView. A change reported through a(...) with local id 0 and field id 0 sets
 * bit 0 again, via onChangePlatform. invalidateAll sets bit 1 and the constructor calls it, so the
 * first b() pass writes the views even before a platform is set.
 */
package com.allenia.gamesome.databinding;

import android.databinding.d;
import android.databinding.l;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenia.gamesome.v2.core.mvvm.viewmodel.PlatformViewModel;
import com.allenia.gamesome.v2.mobile.adapter.PlatformAdapter;

public class PlatformListItemBinding extends l {
    private static final b sIncludes = null;
    /**
     * No view is listed by id. All four views come from slots 0 to 3, and each has its tag
     * cleared.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private PlatformViewModel platform;
    private long mDirtyFlags;
    public final TextView mboundView3;
    public final ImageView mboundView1;
    public final TextView mboundView2;
    public final FrameLayout mboundView0;

    public PlatformListItemBinding(d bindingComponent, View root) {
        super(bindingComponent, root, 1);
        this.mDirtyFlags = -1L;
        Object[] bindings = a(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView1 = (ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        a(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 2 forces the refresh in b() even when platform is still null.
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

    public void setPlatform(PlatformViewModel platform) {
        a(0, platform);
        this.platform = platform;
        synchronized (this) {
            // OR-ing keeps a pending bit 1, so a full pass requested earlier still happens.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(3);
        super.e();
    }

    @Override // android.databinding.l
    protected boolean a(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // The cast assumes a PlatformViewModel under local id 0. Any other type throws
                // ClassCastException.
                return onChangePlatform((PlatformViewModel) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangePlatform(PlatformViewModel platform, int fieldId) {
        switch (fieldId) {
            // Only field id 0 dirties the row. Any other id returns false with flags unchanged.
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            default:
                return false;
        }
    }

    public static PlatformListItemBinding bind(View view, d bindingComponent) {
        if ("layout/list_platform_layout_0".equals(view.getTag())) {
            return new PlatformListItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override // android.databinding.l
    protected void b() {
        long dirtyFlags;
        String detail;
        String iconUri;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        PlatformViewModel platform = this.platform;
        // name starts null, so only detail and iconUri need defaults in the else branch.
        String name = null;
        // bit 0: platform changed, bit 1: full rebind requested
        if ((3 & dirtyFlags) != 0 && platform != null) {
            detail = platform.getGameCountText();
            iconUri = platform.getIconUri();
            name = platform.getName();
        } else {
            iconUri = null;
            detail = null;
        }
        // The views are written whenever either bit is set, even without a platform, so a reused
        // row is cleared.
        if ((3 & dirtyFlags) != 0) {
            android.databinding.a.b.a(this.mboundView3, detail);
            PlatformAdapter.loadPlatformImage(this.mboundView1, iconUri, name);
            android.databinding.a.b.a(this.mboundView2, name);
        }
    }
}
