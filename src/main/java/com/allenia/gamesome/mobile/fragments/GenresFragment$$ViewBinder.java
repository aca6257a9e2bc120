/*
 * Finds the required view with id recycler_view in the source and stores it in the target
 * fragment's mRecyclerView, failing if it is absent; unbind sets that field back to null.
 */
package com.allenia.gamesome.mobile.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class GenresFragment$$ViewBinder<T extends com.allenia.gamesome.mobile.fragments.GenresFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
