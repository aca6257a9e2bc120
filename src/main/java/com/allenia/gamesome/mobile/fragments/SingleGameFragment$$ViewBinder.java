/*
 * Binds SingleGameFragment's recycler view, title, path and background image fields to the views
 * with the matching IDs in the given source, and clears them again on unbind. findRequiredView
 * fails with the quoted field description when an ID is absent, and castView converts the found
 * view to each field's type.
 */
package com.allenia.gamesome.mobile.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class SingleGameFragment$$ViewBinder<T extends SingleGameFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.game_title, "field 'mFragTitle'");
    target.mFragTitle = finder.castView(view, R.id.game_title, "field 'mFragTitle'");
    view = finder.findRequiredView(source, R.id.game_path, "field 'mFragPath'");
    target.mFragPath = finder.castView(view, R.id.game_path, "field 'mFragPath'");
    view = finder.findRequiredView(source, R.id.background_view, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.background_view, "field 'mImageView'");
  }

  /**
   * Nulling every bound field lets the fragment tell an unbound view apart, which showGame does by
   * checking mImageView before touching the views.
   */
  @Override
  public void unbind(T target) {
    target.mRecyclerView = null;
    target.mFragTitle = null;
    target.mFragPath = null;
    target.mImageView = null;
  }
}
