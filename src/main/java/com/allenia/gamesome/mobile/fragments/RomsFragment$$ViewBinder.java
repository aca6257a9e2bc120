/*
 * Looks up the four views RomsFragment needs by their ids in the given source and stores each one,
 * cast to the field's type, in the fragment; unbind sets the same fields back to null.
 */
package com.allenia.gamesome.mobile.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class RomsFragment$$ViewBinder<T extends com.allenia.gamesome.mobile.fragments.RomsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when an id is absent, so the layout
    // must contain every one of these ids.
    view = finder.findRequiredView(source, R.id.progressBarLayout, "field 'mProgressBarLayout'");
    target.mProgressBarLayout = finder.castView(view, R.id.progressBarLayout, "field 'mProgressBarLayout'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.progressText, "field 'mProgressText'");
    target.mProgressText = finder.castView(view, R.id.progressText, "field 'mProgressText'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  /**
   * Clearing the fields lets the fragment drop its views once they are destroyed.
   */
  @Override public void unbind(T target) {
    target.mProgressBarLayout = null;
    target.mProgressBar = null;
    target.mProgressText = null;
    target.mRecyclerView = null;
  }
}
