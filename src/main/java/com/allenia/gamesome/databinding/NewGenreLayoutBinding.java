/*
 * Binds a layout made of a root linear layout and one text input field, and exposes that field to
 * callers. It has no variables, so a binding pass only clears the dirty flag. The constructor
 * places the views in a two-slot array, clears the root's tag and requests a first rebind. bind()
 * checks the root view's layout tag before it constructs anything.
 */
package com.allenia.gamesome.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.TextInputEditText;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.allenia.gamesome.R;

public class NewGenreLayoutBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps the input field's resource id to slot 1 of the bindings array. Slot 0 is taken by the
     * tagged root, so the constructor asks for two slots.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts at -1 so hasPendingBindings reports true until the first executeBindings.
     * invalidateAll sets it to 1, and executeBindings sets it back to 0.
     */
    private long mDirtyFlags = -1;
    public final TextInputEditText genreNameEdittext;
    private final LinearLayout rootLayout;

    static {
        sViewsWithIds.put(R.id.genre_name_edittext, 1);
    }

    public NewGenreLayoutBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 means no observable objects are registered, which is why onFieldChange can return
        // false unconditionally.
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 2, includes, sViewsWithIds);
        this.genreNameEdittext = (TextInputEditText) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            // Only resets the flag, because the layout has no expressions to evaluate.
            this.mDirtyFlags = 0;
        }
    }

    public static NewGenreLayoutBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view inflated from any other layout carries a different tag, so it is rejected with a
        // RuntimeException that names the tag it actually had.
        if ("layout/new_genre_layout_0".equals(view.getTag())) {
            return new NewGenreLayoutBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
