/*
 * Binds one genre row. setGenre stores a GenreViewModel, passes it to a(0, ...) and sets bit 0.
 * b() then puts the genre's name, game count text and cover image into the row. A change reported
 * through a(...) with local id 0 and field id 0 sets bit 0 again, via onChangeGenre. invalidateAll
 * sets bit 1, and the constructor calls it, so the first b() pass always writes the views.
 */
package com.allenia.gamesome.databinding;

import android.databinding.d;
import android.databinding.l;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenia.gamesome.v2.core.mvvm.viewmodel.GenreViewModel;
import com.allenia.gamesome.v2.mobile.adapter.GenreAdapter;

public class GenreListItemBinding extends l {
    private static final b sIncludes = null;
    /**
     * No view is listed by id. The constructor takes all four views from slots 0 to 3 and clears
     * each one's tag.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private GenreViewModel genre;
    private long mDirtyFlags;
    public final TextView mboundView3;
    public final ImageView mboundView1;
    public final TextView mboundView2;
    private final FrameLayout mboundView0;

    public GenreListItemBinding(d bindingComponent, View root) {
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
            // Setting 2 forces the refresh in b() even when no genre has been set.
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

    public void setGenre(GenreViewModel genre) {
        a(0, genre);
        this.genre = genre;
        synchronized (this) {
            // OR-ing keeps any pending bit 1, so an earlier invalidateAll is not cancelled by
            // setting a genre.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(2);
        super.e();
    }

    @Override // android.databinding.l
    protected boolean a(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // The cast assumes the object reported under local id 0 is a GenreViewModel. Any
                // other type throws ClassCastException.
                return onChangeGenre((GenreViewModel) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeGenre(GenreViewModel genre, int fieldId) {
        switch (fieldId) {
            // Only field id 0 dirties the row. Any other id returns false and changes nothing.
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            default:
                return false;
        }
    }

    public static GenreListItemBinding bind(View view, d bindingComponent) {
        // A root with any other tag, null included, makes bind throw.
        if ("layout/list_genre_layout_0".equals(view.getTag())) {
            return new GenreListItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override // android.databinding.l
    protected void b() {
        long dirtyFlags;
        String name;
        String iconUri;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        GenreViewModel genre = this.genre;
        // detail starts null, so only name and iconUri need defaults in the else branch.
        String detail = null;
        // bit 0: genre changed, bit 1: full rebind requested
        if ((3 & dirtyFlags) != 0 && genre != null) {
            name = genre.getName();
            iconUri = genre.getCoverUri();
            detail = genre.getGameCountText();
        } else {
            iconUri = null;
            name = null;
        }
        // The views are written whenever either bit is set, even without a genre, which clears a
        // reused row.
        if ((3 & dirtyFlags) != 0) {
            android.databinding.a.b.a(this.mboundView3, detail);
            // The name is passed with the cover URI, so the loader gets both, null or not.
            GenreAdapter.loadGenreImage(this.mboundView1, iconUri, name);
            android.databinding.a.b.a(this.mboundView2, name);
        }
    }
}
