/*
 * Connects the four view fields of a SingleGameFragment to the views with matching ids in an
 * inflated layout, and releases them again. bind finds each required view by id and casts it to
 * the field's type, passing the field name for error reporting. unbind sets the same four fields
 * back to null.
 */
package com.allenia.gamesome.v2.mobile.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class SingleGameFragment$$ViewBinder<T extends SingleGameFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the layout has no view with this id, so every id bound here
        // must exist in the inflated layout.
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.game_title, "field 'mFragTitle'");
        target.mFragTitle = finder.castView(view, R.id.game_title, "field 'mFragTitle'");
        view = finder.findRequiredView(source, R.id.game_path, "field 'mFragPath'");
        target.mFragPath = finder.castView(view, R.id.game_path, "field 'mFragPath'");
        view = finder.findRequiredView(source, R.id.background_view, "field 'mImageView'");
        target.mImageView = finder.castView(view, R.id.background_view, "field 'mImageView'");
    }

    @Override public void unbind(T target) {
        target.mRecyclerView = null;
        target.mFragTitle = null;
        target.mFragPath = null;
        target.mImageView = null;
    }
}
