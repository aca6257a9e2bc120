/*
 * Looks up the recycler_view view in the source and stores it in the target's mRecyclerView, with
 * the finder reporting a missing view; unbind returns the field to null so no view stays
 * referenced.
 */
package com.allenia.gamesome.v2.mobile.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class PlatformsFragment$$ViewBinder<T extends PlatformsFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    }

    @Override public void unbind(T target) {
        target.mRecyclerView = null;
    }
}
