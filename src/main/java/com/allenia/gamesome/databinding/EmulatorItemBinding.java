/*
 * Keeps references to the views of an emulator list row: a radio button, an icon, a title, a
 * detail text and the root FrameLayout. The constructor fills them once from the array returned by
 * a(...). The only state is mDirtyFlags: invalidateAll sets it, c() reports whether it is nonzero,
 * and b() clears it without writing to any view, so the row's contents are set by the calling code
 * through the public fields. New instances come from bind, which accepts only a root carrying this
 * layout's tag.
 */
package com.allenia.gamesome.databinding;

import android.databinding.d;
import android.databinding.l;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenia.gamesome.R;

public class EmulatorItemBinding extends l {
    private static final b sIncludes = null;
    /**
     * Each child view id gets a slot number here, and the constructor reads the same numbers back
     * from the bindings array. Changing a number on only one side gives a field the wrong view or
     * fails its cast.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags;
    private final FrameLayout mboundView0;
    public final AppCompatRadioButton itemRadio;
    public final TextView detail;
    public final ImageView icon;
    public final TextView title;

    static {
        sViewsWithIds.put(R.id.item_radio, 1);
        sViewsWithIds.put(R.id.list_item_icon, 2);
        sViewsWithIds.put(R.id.list_item_title, 3);
        sViewsWithIds.put(R.id.list_item_detail, 4);
    }

    public EmulatorItemBinding(d bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // -1 sets every bit, but invalidateAll below replaces it with 1, so a fresh instance
        // reports pending work from c().
        this.mDirtyFlags = -1L;
        Object[] bindings = a(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.itemRadio = (AppCompatRadioButton) bindings[1];
        this.detail = (TextView) bindings[4];
        this.icon = (ImageView) bindings[2];
        this.title = (TextView) bindings[3];
        this.mboundView0 = (FrameLayout) bindings[0];
        // The root's tag is cleared after bind has checked it, so calling bind again on the same
        // root throws unless the tag is set again.
        this.mboundView0.setTag(null);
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

    public static EmulatorItemBinding bind(View view, d bindingComponent) {
        // The tag must equal this exact string. Any other value, null included, throws a
        // RuntimeException that names the tag it found.
        if ("layout/item_emulator_layout_0".equals(view.getTag())) {
            return new EmulatorItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override // android.databinding.l
    protected void b() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are read and reset under the same lock as invalidateAll. A call racing
            // with this one either lands before the reset or sets the flag again after it.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }
}
